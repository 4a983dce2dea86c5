/*
 * Models a bus run in a dispatch queue that has no locations. It uses the same six-slot JSON
 * layout as the away entry, with slot 4 always written as 0, and both constructors fix the state
 * at 1.
 */
package com.cyridor.dispatch.queue.entry;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parsing from JSON restores the run id, times and duration.
 */
public class QueuedBusRun extends QueuedEntry {

	public int mRunId;

	public QueuedBusRun(int runId, long when, int duration_millis) {
		super(TYPE_BUSRUN, new Coords(), new Coords());
		mRunId = runId;
		mEstimatedWhen = when;
		mScheduledWhen = when;
		mDurationMillis = duration_millis;
		mState = 1;
	}

	public QueuedBusRun(JSONArray json_entry) throws JSONException {
		super(TYPE_BUSRUN, new Coords(), new Coords());
		mRunId = json_entry.getInt(1);
		mEstimatedWhen = json_entry.getLong(3);
		// Slots 2 and 4 are not read, so the scheduled time equals the estimate and the state
		// stays 1.
		mScheduledWhen = mEstimatedWhen;
		mDurationMillis = json_entry.getInt(5) * 1000;
		mState = 1;
	}

	public JSONArray toJSON() {
		JSONArray arr = new JSONArray();
		arr.put(TYPE_BUSRUN);
		arr.put(mRunId);
		arr.put(mState);
		arr.put(mEstimatedWhen);
		arr.put(0);
		arr.put(mDurationMillis / 1000L);
		return arr;
	}

	@Override
	public JobList.ListEntry toJobListEntry() {
		// Unlike the away entry, this list entry carries the scheduled time rather than the
		// estimate.
		return new JobList.BusRunEntry(mRunId, mState, mScheduledWhen, (int) (mDurationMillis / 1000));
	}

}
