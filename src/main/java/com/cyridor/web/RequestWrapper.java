package com.cyridor.web;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One queued request: the sender executes it and posts the wrapper to the manager's Handler,
 * where run() hands it back to the manager.
 */
public class RequestWrapper implements Runnable {
	final HttpUriRequest mRequest;
	final HTTPManager.HTTPResponseListener mResponseListener;
	final HTTPManager mManager;
	/**
	 * The sender working on this request; cleared by close so the sender becomes free again.
	 */
	volatile HTTPSender mSender;
	/**
	 * True until a sender has picked up the request for execution.
	 */
	volatile boolean mDoSend;

	public RequestWrapper(HttpUriRequest request, HTTPManager.HTTPResponseListener listener, HTTPManager manager) {
		mRequest = request;
		mResponseListener = listener;
		mManager = manager;
		// Starts with no sender and still to be sent.
		mSender = null;
		mDoSend = true;
	}

	/**
	 * Passes the response on to the listener; non-zero means the attempt failed.
	 */
	public int setResponse(HttpResponse response, int reason) {
		// Called on the sender thread, before the wrapper is posted to the Handler.
		return mResponseListener.setResponse(response, reason);
	}

	public void close() {
		// Only the sender is cleared; mDoSend is left as it is.
		mSender = null;
	}

	@Override
	public void run() {
		// Runs on the manager's Handler thread.
		mManager.onResponse(this);
	}
}
