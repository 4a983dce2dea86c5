package com.cyridor.web;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The idea is to keep the number of simultaneous requests low. Requests are
 * handled by HTTPSenders in a thread pool. The request manager simply keeps
 * track of available senders.
 */
public class HTTPManager extends Thread {
	/** the number of senders of the HTTPManager. **/
	private static final int SENDER_COUNT = 2;
	/**
	 * The lazy singleton is not synchronized and must be first obtained on a thread with a Looper,
	 * because the constructor creates a Handler.
	 */
	private static HTTPManager sHTTPManager;
	private final ArrayList<RequestWrapper> mRequests;
	private final ArrayList<HTTPSender> mSenders;
	private Handler mHandler;
	private int mLiveRequests;

	public static HTTPManager getInstance() {
		if (sHTTPManager == null) {
			sHTTPManager = new HTTPManager();
			sHTTPManager.start();
		}
		return sHTTPManager;
	}

	/**
	 * Queued requests are dispatched first in, first out by run().
	 */
	public void executeRequest(HttpUriRequest request, HTTPResponseListener listener) {
		synchronized (mRequests) {
			mRequests.add(new RequestWrapper(request, listener, this));
		}
	}

	private HTTPManager() {
		mHandler = new Handler();
		mRequests = new ArrayList<RequestWrapper>();
		mSenders = new ArrayList<HTTPSender>();
		mLiveRequests = 0;
		setName("httpManager");
		// The first sender's cookie store is shared with the others, so a session cookie set by
		// one request is sent by every sender.
		CookieStore sharedCookieStore = null;
		for (int i = 0; i < SENDER_COUNT; ++i) {
			HTTPSender snd = new HTTPSender(mHandler);
			if (sharedCookieStore == null)
				sharedCookieStore = snd.getCookieStore();
			else
				snd.setCookieStore(sharedCookieStore);
			snd.start();
			mSenders.add(snd);
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (mRequests) {
				int idx = 0;
				// On each pass, every idle sender may take the head of the queue; the queue is
				// polled every 2 ms.
				while (!mRequests.isEmpty() && idx < mSenders.size()) {
					HTTPSender r = mSenders.get(idx);
					if (!r.isBusy()) {
						if (r.setRequest(mRequests.get(0))) {
							mRequests.remove(0);
							++mLiveRequests;
						}
					}
					++idx;
				}
			}
			try {
				sleep(2);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * This runs on the Handler's thread once the sender posts the wrapper.
	 */
	public void onResponse(RequestWrapper rw) {
		rw.mResponseListener.handleResponse();
		rw.close();
		--mLiveRequests;
	}

	public interface HTTPResponseListener {

		

		/**
		 * Returns non-zero when we should retry sending.
		 */
		public int setResponse(HttpResponse response, int reason);

		/**
		 * Callback for when a request is responded.
		 */
		public void handleResponse();
	}
}
