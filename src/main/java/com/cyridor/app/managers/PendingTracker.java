/*
 * Polls the booking service for pending-job data through an IntervalUpdater and hands each reply
 * to an OfferTracker and an ActiveJobTracker, which are given the same updater. The updater calls
 * mRunner with a ticket, and the runner sends a request carrying that ticket. The listener acts
 * only on replies whose ticket the updater still reports as valid, so replies from an outdated
 * cycle are ignored.
 */
package com.cyridor.app.managers;

import android.os.Handler;

import com.cyridor.devicetracker.protocol.json.JSONBookerInterface.Method;
import com.cyridor.services.BookerService;
import com.cyridor.util.IntervalUpdater;
import com.cyridor.util.IntervalUpdater.TicketRunner;
import com.cyridor.web.JSONResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingTracker {
	final public static int PENDINGJOB_EVENT_PENDINGUPDATED = 1;

	
	JSONResponseListener mResponseListener = new JSONResponseListener() {

		@Override
		public void handleSuccess(String method, Object ticket, JSONObject response) {
			switch (Method.getFromName(method)) {
			case GET_PENDINGJOB: {
				Integer thisTicket = (Integer) ticket;
				if (mPendingUpdater.isTicketValid(thisTicket)) {
					handlePendingUpdate(response);
					mPendingUpdater.doContinue((Integer) thisTicket);
				}
				break;
			}
			}
		}

		@Override
		public int handleFailure(String method, Object ticket, int statusCode) {
			switch (Method.getFromName(method)) {
			case GET_PENDINGJOB: {
				Integer thisTicket = (Integer) ticket;
				// On failure no data is applied, but doContinue is still called for a valid
				// ticket, just as on success.
				if (mPendingUpdater.isTicketValid(thisTicket)) {
					mPendingUpdater.doContinue((Integer) ticket);
				}
				break;
			}
			}

			return statusCode;
		}

	};
	

	BookerService mBookerService;
	IntervalUpdater mPendingUpdater;
	OfferTracker mOfferTracker;
	ActiveJobTracker mActiveJobTracker;
	MyJobsTracker mMyJobsTracker;

	ClientSessionManager mSessionManager;

	Handler mHandler = new Handler();
	/**
	 * Server timestamp taken from the "ts" field of the last applied reply and sent back with the
	 * next request; it is 0 until the first reply arrives.
	 */
	long mTimestamp = 0;

	TicketRunner mRunner = new TicketRunner() {

		@Override
		public void run(Integer ticket) {
			if (mSessionManager.isSessionOpen()) {
				mBookerService.getPendingJob(mActiveJobTracker.getTargetJobId(), mActiveJobTracker.getTimestamp(),
						mTimestamp, mResponseListener, ticket);
			} else {
				// When no session is open, the runner stops polling instead of sending a request.
				mPendingUpdater.stop();
			}

		}

	};

	public PendingTracker(ClientSessionManager sessionManager, BookerService bookerService, MyJobsTracker myJobsTracker,
			LiveManager liveManager) {

		mSessionManager = sessionManager;
		mBookerService = bookerService;
		mMyJobsTracker = myJobsTracker;

		mPendingUpdater = new IntervalUpdater(mHandler, 0, mRunner);

		mOfferTracker = new OfferTracker(mPendingUpdater);

		mActiveJobTracker = new ActiveJobTracker(liveManager, mMyJobsTracker, mPendingUpdater);

	}

	public OfferTracker getOfferTracker() {
		return mOfferTracker;
	}

	public ActiveJobTracker getActiveJobTracker() {
		return mActiveJobTracker;
	}

	void handlePendingUpdate(JSONObject response) {
		try {
			// "ts" is read first, so a reply without it throws before either tracker is updated.
			mTimestamp = response.getLong("ts");

			mOfferTracker.update(response);

			mActiveJobTracker.update(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static interface PendingJobListener {
		public void onPendingJobEvent(int event);
	}
}
