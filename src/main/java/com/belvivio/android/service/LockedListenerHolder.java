package com.belvivio.android.service;

import com.belvivio.android.listener.PMBackgroundListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Pairs a background listener with a lock. The holder never takes the lock itself, so callers must
 * hold getLock around access.
 */
final class LockedListenerHolder {
	
	private PMBackgroundListener listener;
	private ReentrantLock lock = new ReentrantLock();
	
	public LockedListenerHolder(PMBackgroundListener listener) {
		this.listener = listener;
	}
	
	public final PMBackgroundListener getListener() {
		return listener;
	}
	
	public final void setListener(PMBackgroundListener listener) {
		this.listener = listener;
	}

	public final ReentrantLock getLock() {
		return lock;
	}
}
