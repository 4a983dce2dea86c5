/*
 * Models an away period in a dispatch queue that has no locations. It round-trips through a JSON
 * array of type tag, id, state, estimated time, scheduled offset in seconds and duration in
 * seconds, and it converts to a job-list entry.
 */
package com.cyridor.dispatch.queue.entry;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobList;

import org.json.JSONArray;
import org.json.JSONException;

public class QueuedAway extends QueuedEntry {

	public static final int STATE_INACTIVE = 0,
			STATE_ACTIVE = 1,
			STATE_FINISHED = 2;
	public final int mId;

	public QueuedAway(int id, long when, int duration_millis) {
		super(TYPE_AWAY, new Coords(), new Coords());
		mId = id;
		mEstimatedWhen = when;
		mScheduledWhen = when;
		mDurationMillis = duration_millis;
	}

	public QueuedAway(JSONArray json_entry) throws JSONException {
		super(TYPE_AWAY, new Coords(), new Coords());
		mId = json_entry.getInt(1);
		mState = json_entry.getInt(2);
		mEstimatedWhen = json_entry.getLong(3);
		// The stored offset counts seconds before the estimate: an estimate of 1,000,000 with an
		// offset of 60 gives a scheduled time of 940,000.
		mScheduledWhen = mEstimatedWhen - (1000 * json_entry.getLong(4));
		mDurationMillis = json_entry.getInt(5) * 1000;
	}


	public JSONArray toJSON() {
		JSONArray arr = new JSONArray();
		arr.put(TYPE_AWAY);
		arr.put(mId);
		arr.put(mState);
		arr.put(mEstimatedWhen);
		// Writes 0 when no scheduled time is set, since an offset from epoch zero would be
		// meaningless.
		arr.put(mScheduledWhen != 0 ? (mEstimatedWhen - mScheduledWhen) / 1000 : 0);
		// Integer division truncates, so a duration of 1,500 ms is written as 1 second.
		arr.put(mDurationMillis / 1000);
		return arr;
	}

	@Override
	public JobList.ListEntry toJobListEntry() {
		return new JobList.AwayEntry(mId, mState, mEstimatedWhen, mDurationMillis / 1000);
	}
}
