/*
 * Defines the shared state of queued dispatch entries: a type, a state, epoch-millisecond times, a
 * duration and from/to coordinates. Each subclass writes itself to a JSON array whose first
 * element is its type tag. createFromJSON reads that tag to choose the subclass constructor, which
 * then reads the rest of the array.
 */
package com.cyridor.dispatch.queue.entry;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.JobList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class QueuedEntry {

	public static final int TYPE_INVALID = 0,
			TYPE_JOB = 1,
			TYPE_AWAY = 2,
			TYPE_BUSRUN = 3;

	public final int mType;

	public int mState = 0;
	public long mEstimatedWhen = 0; // epoch milliseconds; estimate of arrival/pickup time

	public long mEstimatedEnd = 0; // epoch milliseconds; estimate of finishing/arrival time
	public long mScheduledWhen = 0; // epoch milliseconds
	public int mDurationMillis = 0; // duration if applicable

	public Coords mFrom = new Coords();
	public Coords mTo = new Coords();

	// Some flags for unspecified values
	private boolean mFromFloating = false;
	private boolean mToFloating = false;

	protected QueuedEntry(int type, Coords from, Coords to) {
		mType = type;
		mFrom = from;
		mTo = to;
		// The floating flags are set once here from the coordinates' validity. They do not change
		// if mFrom or mTo are reassigned or edited later.
		mFromFloating = !from.isValid();
		mToFloating = !to.isValid();
	}

	public abstract JSONArray toJSON();

	public abstract JobList.ListEntry toJobListEntry();

	public boolean fromFloating() {
		return mFromFloating;
	}

	public boolean toFloating() {
		return mToFloating;
	}

	public boolean hasOpenEnd() {
		// A duration of zero or less, the default, counts as having no known end.
		return mDurationMillis <= 0;
	}

	public static QueuedEntry createFromJSON(JSONArray json_entry) throws JSONException {
		QueuedEntry entry = null;
		switch (json_entry.getInt(0)) {
			case TYPE_JOB:
				entry = new QueuedJob(json_entry);
				break;
			case TYPE_AWAY:
				entry = new QueuedAway(json_entry);
				break;
			case TYPE_BUSRUN:
				entry = new QueuedBusRun(json_entry);
				break;
		}
		// Any other tag, including TYPE_INVALID, leaves the result null.
		return entry;
	}

}
