/*
 * Models a queued transport job, built either from a job with its route and handling times or from
 * a compact JSON array. The job constructor copies the route endpoints and derives the start time
 * and duration from the job state. The JSON form keeps only the job id, the estimated time, and
 * the transit and wait times in seconds. The list entry keeps only the job id.
 */
package com.cyridor.dispatch.queue.entry;

import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobList;
import com.cyridor.devicetracker.datatypes.Route;

import org.json.JSONArray;
import org.json.JSONException;

public class QueuedJob extends QueuedEntry {

	public int mTransitMillis = 0; // milliseconds, estimated
	public int mWaitMillis = 0; // milliseconds , estimated
	public long mJobId; // job_id of item

	public int mPickUpMillis = 0;
	public int mDropOffMillis = 0;

	public float mProgress = 0;

	public QueuedJob(BaseJob job, int pickup_millis, int dropoff_millis) {
		super(TYPE_JOB, new Coords(job.getRoute().mFrom), new Coords(job.getRoute().mTo));
		mJobId = job.mId;
		Route route = job.getRoute();
		this.mFrom.lon = route.mFrom.lon;
		this.mFrom.lat = route.mFrom.lat;
		if (route.mTo != null && route.mTo.isValid()) {
			this.mTo.lon = route.mTo.lon;
			this.mTo.lat = route.mTo.lat;
		}

		mEstimatedWhen = job.mScheduledWhen;
		mScheduledWhen = job.mScheduledWhen;

		mPickUpMillis = pickup_millis;
		mDropOffMillis = dropoff_millis;
		// Default duration; overridden below for some states
		mDurationMillis = mPickUpMillis + (route.mEstDuration * 1000) + mDropOffMillis;

		mState = job.mState.mState;

		switch (mState) {
			case 3: // picked up
				this.mEstimatedWhen = System.currentTimeMillis();
				// Once the job is picked up, pickup handling no longer counts. The start becomes
				// the recorded pick-up time if it is positive, and otherwise the current time.
				this.mDurationMillis = (route.mEstDuration * 1000) + mDropOffMillis;
				if (job.mStateTimes != null) {
					this.mEstimatedWhen = job.mStateTimes.mTimePickedUp > 0 ? job.mStateTimes.mTimePickedUp : this.mEstimatedWhen;
				}
				break;
		}
	}

	public QueuedJob(JSONArray json_entry) throws JSONException {
		// The coordinates stay at their defaults, and the state, scheduled time and duration stay
		// 0, because the JSON does not carry them.
		super(TYPE_JOB, new Coords(), new Coords());
		mJobId = json_entry.getLong(1);
		mEstimatedWhen = json_entry.getLong(2);
		mTransitMillis = 1000 * json_entry.getInt(3);
		mWaitMillis = 1000 * json_entry.getInt(4);
	}

	public boolean hasValidDestination() {
		return mTo != null && mTo.isValid();
	}

	public JSONArray toJSON() {
		JSONArray arr = new JSONArray();
		arr.put(TYPE_JOB);
		arr.put(mJobId);
		arr.put(mEstimatedWhen);
		arr.put(mTransitMillis / 1000);
		arr.put(mWaitMillis / 1000);
		return arr;
	}

	@Override
	public JobList.ListEntry toJobListEntry() {
		return new JobList.JobEntry(mJobId);
	}
}
