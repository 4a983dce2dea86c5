/*
 * Follows one pending job offer. While the offer id is nonzero, it registers its 2000 ms
 * UpdateSubscriber on the updater supplied by the owner. Replies passed to update apply a "pjob"
 * delta to mJobOfferState. Tracking ends by setting the id to 0 when there is no delta, the id
 * differs, or the state is nonzero. Listeners get OFFER_EVENT_UPDATED on each change.
 */
package com.cyridor.app.managers;

import com.cyridor.devicetracker.datatypes.JobOfferDelta;
import com.cyridor.devicetracker.datatypes.JobOfferState;
import com.cyridor.util.IntervalUpdater;
import com.cyridor.util.UpdateSubscriber;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferTracker{
	public final static int OFFER_EVENT_UPDATED = 1;
	
	UpdateSubscriber mUpdateSubscriber = new UpdateSubscriber(2000);
	JobOfferState mJobOfferState = new JobOfferState();
	IntervalUpdater mPendingUpdater;//set by owner
	ArrayList<OfferListener> mListeners = new ArrayList<OfferListener>();
	
	public OfferTracker(IntervalUpdater jobOfferRequester){
		mPendingUpdater = jobOfferRequester;
	}

	
	public JobOfferState getJobOfferState(){
		return mJobOfferState;
	}
	public void setOfferId(int oid){
		// Repeating the current id does nothing, so the subscriber is not added twice and no event
		// is repeated.
		if (mJobOfferState.mOfferId != oid){
			mJobOfferState.setOfferId(oid);
			if (oid != 0){
				mPendingUpdater.addUpdateSubscriber(mUpdateSubscriber);
			} else {
				mPendingUpdater.removeUpdateSubscriber(mUpdateSubscriber);
			}
			notifyEvent(OFFER_EVENT_UPDATED);
		}
	}
	public void update(JSONObject response){
		JobOfferDelta delta = null;
		try {
			JSONObject pjob = response.optJSONObject("pjob");
			if (pjob != null){
				delta = new JobOfferDelta(pjob);
				mJobOfferState.applyDelta(delta);
				notifyEvent(OFFER_EVENT_UPDATED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Example: delta id 7, current id 7 and state 0 keeps tracking. A nonzero state, a
		// different id, or a missing "pjob" calls setOfferId(0), which unsubscribes and can fire a
		// second event.
		if ((delta == null)
				|| (delta.mOfferId != mJobOfferState.mOfferId)
				|| (mJobOfferState.mState != 0)){
			setOfferId(0);
		}
	}
	public void subscribe(OfferListener listener){
		if (!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	public void unsubscribe(OfferListener listener){
		mListeners.remove(listener);
	}
	private void notifyEvent(int what){
		for(OfferListener l:mListeners){
			l.onOfferEvent(what);
		}
	}

	public interface OfferListener {
		public void onOfferEvent(int what);
	}
	
}
