package com.belvivio.android.service;

import com.belvivio.android.listener.PMBackgroundListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Pairs a background listener with a lock. The holder never takes the lock itself, so callers must
 * hold getLock around access.
 */
public final class BackgroundListenerHolder {
	
	private PMBackgroundListener listener;
	/**
	 * Never reassigned, so every caller locks the same object.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	public BackgroundListenerHolder(PMBackgroundListener listener) {
		this.listener = listener;
	}
	
	public final PMBackgroundListener getListener() {
		return listener;
	}
	
	/**
	 * Does not take the lock. Threads that share the holder must hold getLock while calling this
	 * or getListener.
	 */
	public final void setListener(PMBackgroundListener listener) {
		this.listener = listener;
	}

	public final ReentrantLock getLock() {
		return lock;
	}

	/**
	 * Thrown by HttpClient when asked to parse a response into a type it does not know.
	 */
	public static class UnknownTypeException extends Exception {
	}
}
