/*
 * Keeps one vehicle's ordered queue of work (passenger jobs, away periods and bus runs) and
 * converts it to and from compact JSON. Each entry type extends QueuedEntry and writes a
 * positional array whose first element is its type code, which createFromJSON uses to choose the
 * constructor when reading. The methods that add, replace or remove entries stamp mListUpdated,
 * and toJSONHeadOrList compares that stamp with a caller's time to send either the whole list or
 * only the head. The head entry also drives derived state: getVehicleStatus reads its type and
 * state, and the clearing flag can only be set while the head is a job in state 3.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.devicetracker.bus.BusRun;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobQueue {

	/**
	 * Keys of the object written by toJSON and toJSONHeadOrList and read by fromJSON.
	 */
	public final static String JS_QUEUE = "q";
	public final static String JS_VEHICLEID = "vid";
	public final static String JS_UPDATETYPE = "ut";
	public final static String JS_TIMESTAMP = "ts";
	public final static String JS_COMPANYID = "cid";
	public final static String JS_CLEARING = "c";
	public final static String JS_LOAD = "l";

	/**
	 * Bit flags for the update-type key: LIST means the array carries the full queue, HEAD only
	 * the first entry; fromJSON tests only the LIST bit, so any other value is treated as a head
	 * update.
	 */
	public final static int UPDATE_TYPE_HEAD = (1 << 0);
	public final static int UPDATE_TYPE_LIST = (1 << 1);

	/**
	 * Queue entry for a bus run, matched by run id; it carries empty coordinates.
	 */
	public static class QueuedBusRun extends QueuedEntry {
		public int mRunId;

		/**
		 * Estimated start equals scheduled start and the duration is in milliseconds; state 1
		 * makes a bus run at the head of the queue read as busy in getVehicleStatus.
		 */
		public QueuedBusRun(int id, long scheduled, int duration) {
			super(TYPE_BUSRUN, new Coords(), new Coords());
			mRunId = id;
			mScheduledWhen = scheduled;
			mEstimatedWhen = mScheduledWhen;
			mDurationMillis = duration;
			mState = 1;
		}

		/**
		 * Reads the array that toJSON writes; the duration comes back as whole seconds times 1000,
		 * so 90500 ms written as 90 returns as 90000, and the scheduled time is set equal to the
		 * estimate.
		 */
		public QueuedBusRun(JSONArray entry) throws JSONException {
			super(TYPE_BUSRUN, new Coords(), new Coords());
			mRunId = entry.getInt(1);
			mEstimatedWhen = entry.getLong(3);
			mScheduledWhen = mEstimatedWhen;
			mDurationMillis = entry.getInt(5) * 1000;
			mState = 1;
		}

		/**
		 * Wire layout is [type, runId, state, estimated ms, 0, duration s]; the JSON constructor
		 * reads the run id, times and duration back.
		 */
		JSONArray toJSON() {
			JSONArray entry = new JSONArray();

			entry.put(mType);
			entry.put(mRunId);
			entry.put(mState);
			entry.put(mEstimatedWhen);
			entry.put(0);
			entry.put(mDurationMillis / 1000L);

			return entry;
		}

		/**
		 * Passes the duration in whole seconds and uses the scheduled time rather than the
		 * estimate.
		 */
		@Override
		public JobList$ListEntry toJobListEntry() {
			return new JobList$BusRunEntry(mRunId, mState, mScheduledWhen, (int) (mDurationMillis / 1000));
		}
	}

	/**
	 * Queue entry for a passenger job; the timing parts are kept separately so the total can be
	 * rebuilt when the job changes state.
	 */
	public static class QueuedJob extends QueuedEntry {
		public long mJobId;

		// Durations in milliseconds
		public int mTransitMillis = 0;
		public int mWaitMillis = 0;
		public int mPickUpMillis = 0;
		public int mRouteDuration = 0;
		public int mDropOffMillis = 0;

		/**
		 * The total duration is pickup plus route plus drop-off: pickup 60000 ms, a 600 s route
		 * (600000 ms) and drop-off 30000 ms give 690000 ms.
		 */
		public QueuedJob(BaseJob job, int pickup, int dropoff) {
			super(TYPE_JOB, new Coords(job.getRoute().mFrom), new Coords(job.getRoute().mTo));
			mJobId = job.mId;

			Route route = job.getRoute();
			mFrom.lon = route.mFrom.lon;
			mFrom.lat = route.mFrom.lat;
			if (route.mTo != null && route.mTo.isValid()) {
				mTo.lon = route.mTo.lon;
				mTo.lat = route.mTo.lat;
			}

			mEstimatedWhen = job.mScheduledWhen;
			mScheduledWhen = job.mScheduledWhen;

			mPickUpMillis = pickup;
			mDropOffMillis = dropoff;
			mRouteDuration = route.mEstDuration * 1000;
			mDurationMillis = mPickUpMillis + mRouteDuration + mDropOffMillis;

			mState = job.mState.mState;
			// In state 3 (on board) the pickup part no longer applies, so the duration drops to
			// route plus drop-off, 630000 ms in the example above, counted from the recorded
			// pickup time if it is positive, otherwise from now.
			switch (mState) {
			case 3: // passenger on board
				mEstimatedWhen = System.currentTimeMillis();
				mDurationMillis = mRouteDuration + mDropOffMillis;
				if (job.mStateTimes != null) {
					mEstimatedWhen = job.mStateTimes.mTimePickedUp > 0 ? job.mStateTimes.mTimePickedUp : mEstimatedWhen;
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Reads [type, jobId, estimated ms, transit s, wait s]; state, coordinates and the other
		 * durations keep their defaults.
		 */
		public QueuedJob(JSONArray entry) throws JSONException {
			super(TYPE_JOB, new Coords(), new Coords());

			mJobId = entry.getLong(1);
			mEstimatedWhen = entry.getLong(2);
			mTransitMillis = entry.getInt(3) * 1000;
			mWaitMillis = entry.getInt(4) * 1000;
		}

		JSONArray toJSON() {
			JSONArray entry = new JSONArray();

			entry.put(mType);
			entry.put(mJobId);
			entry.put(mEstimatedWhen);
			entry.put(mTransitMillis / 1000);
			entry.put(mWaitMillis / 1000);

			return entry;
		}

		@Override
		public JobList$ListEntry toJobListEntry() {
			return new JobList$JobEntry(mJobId);
		}
	}

	/**
	 * Queue entry for a period when the vehicle is away, identified by an id that addAwayEntry
	 * hands out.
	 */
	public static class QueuedAway extends QueuedEntry {
		public final static int STATE_INACTIVE = 0;
		public final static int STATE_ACTIVE = 1;
		public final static int STATE_FINISHED = 2;

		public final int mId;

		public QueuedAway(int id, long estimated, int duration) {
			super(TYPE_AWAY, new Coords(), new Coords());
			mId = id;
			mEstimatedWhen = estimated;
			mScheduledWhen = mEstimatedWhen;
			mDurationMillis = duration;
		}

		/**
		 * Reads [type, id, state, estimated ms, offset s, duration s] and rebuilds the scheduled
		 * time from the offset: estimated 10000000 with offset 120 gives 9880000.
		 */
		public QueuedAway(JSONArray entry) throws JSONException {
			super(TYPE_AWAY, new Coords(), new Coords());
			mId = entry.getInt(1);
			mState = entry.getInt(2);
			mEstimatedWhen = entry.getLong(3);
			long duration = entry.getLong(4);
			mScheduledWhen = mEstimatedWhen - duration * 1000;
			mDurationMillis = entry.getInt(5) * 1000;
		}

		JSONArray toJSON() {
			JSONArray entry = new JSONArray();
			entry.put(mType);
			entry.put(mId);
			entry.put(mState);
			entry.put(mEstimatedWhen);
			// Offset of the estimate from the schedule in seconds; when no scheduled time is set
			// it writes 0, which reads back as scheduled equal to estimated.
			entry.put(mScheduledWhen != 0 ? (mEstimatedWhen - mScheduledWhen) / 1000 : 0);
			entry.put(mDurationMillis / 1000);
			return entry;
		}

		@Override
		public JobList$ListEntry toJobListEntry() {
			return new JobList$AwayEntry(mId, mState, mEstimatedWhen, mDurationMillis / 1000);
		}
	}

	/**
	 * Common fields of every queue entry; times are epoch milliseconds and mState's meaning
	 * depends on the subtype, with 0 read as not started by getVehicleStatus.
	 */
	public static abstract class QueuedEntry {
		public final static int TYPE_INVALID = 0;
		public final static int TYPE_JOB = 1;
		public final static int TYPE_AWAY = 2;
		public final static int TYPE_BUSRUN = 3;

		public int mState = 0;
		public long mEstimatedWhen = 0;
		public long mScheduledWhen = 0;
		public int mDurationMillis = 0;
		public Coords mFrom = new Coords();
		public Coords mTo = new Coords();

		public final int mType;
		private boolean mFromFloating = false;
		private boolean mToFloating = false;

		/**
		 * The floating flags are fixed here from the validity of the coordinates passed in; later
		 * edits to mFrom or mTo do not change them.
		 */
		QueuedEntry(int type, Coords from, Coords to) {
			mType = type;
			mFrom = from;
			mTo = to;
			mFromFloating = !mFrom.isValid();
			mToFloating = !mTo.isValid();
		}

		public boolean fromFloating() {
			return mFromFloating;
		}

		public boolean toFloating() {
			return mToFloating;
		}

		/**
		 * Picks the subtype from element 0 of the array; any other type code returns null.
		 */
		public static QueuedEntry createFromJSON(JSONArray array) throws JSONException {
			QueuedEntry entry = null;
			switch (array.getInt(0)) {
			case TYPE_JOB:
				entry = new QueuedJob(array);
				break;
			case TYPE_AWAY:
				entry = new QueuedAway(array);
				break;
			case TYPE_BUSRUN:
				entry = new QueuedBusRun(array);
				break;
			}
			return entry;
		}

		abstract JSONArray toJSON();

		public abstract JobList$ListEntry toJobListEntry();
	}

	public int mCompanyId = 0;
	public int mVehicleId = 0;
	/**
	 * Ordered queue; index 0 is the head that the status, clearing and head-only update logic look
	 * at.
	 */
	public ArrayList<QueuedEntry> mEntries = new ArrayList<>();

	public ArrayList<DriverShift> mScheduledShifts = new ArrayList<>();
	public DriverShift mCurrentShift = null;

	public float mLoad = 0.0f;

	// Whether the first entry is being cleared.
	private boolean mIsClearing = false;

	public long mEstimatedFinish = 0;
	public long mCounter = -1;

	// When the list last changed; if unchanged since a given time, only the head is sent.
	public long mListUpdated = 0;
	public long mHeadUpdated = 0;
	/**
	 * Set by adds, removals, replacements and clearing changes; nothing in this class resets it.
	 */
	public boolean mListDirty = true;
	/**
	 * Next id for addAwayEntry; it starts at 0 and only increases.
	 */
	public int mNextAway = 0;

	/**
	 * A null shift is replaced by a default DriverShift, so mCurrentShift is never null after
	 * construction.
	 */
	public JobQueue(int company, int vehicle, DriverShift driver) {
		mCompanyId = company;
		mVehicleId = vehicle;
		mCurrentShift = driver;
		if (mCurrentShift == null) {
			mCurrentShift = new DriverShift();
		}
		mListUpdated = System.currentTimeMillis();
	}

	public long getShiftFinishTime() {
		return mCurrentShift.mFinish;
	}

	public DriverShift getCurrentShift() {
		return mCurrentShift;
	}

	public boolean isAvailable() {
		return getVehicleStatus() == 1;
	}

	public boolean isAway() {
		return getVehicleStatus() == 3;
	}

	/**
	 * Returns 0 unavailable or 1 available depending on whether the shift has a driver, overridden
	 * when the head has a nonzero state: 2 for a job or bus run, 3 for an away entry.
	 */
	public int getVehicleStatus() {
		int status = 0; // unavailable
		if (mCurrentShift != null && mCurrentShift.mDriver != 0) {
			status = 1; // available
		}
		if (!mEntries.isEmpty()) {
			if (mEntries.get(0).mState != 0) {
				switch (mEntries.get(0).mType) {
				case QueuedEntry.TYPE_JOB:
					status = 2; // busy
					break;
				case QueuedEntry.TYPE_BUSRUN:
					status = 2; // busy
					break;
				case QueuedEntry.TYPE_AWAY:
					status = 3; // away
					break;
				}
			}
		}

		return status;
	}

	/**
	 * Updates the first job with this id and does nothing if none matches; unlike removal, it does
	 * not set mListDirty.
	 */
	public void updateState(long jobId, long estimated, int state) {
		int i = 0;
		for (QueuedEntry e : mEntries) {
			if (e.mType == QueuedEntry.TYPE_JOB && ((QueuedJob) e).mJobId == jobId) {
				((QueuedJob) e).mState = state;
				// Entering state 3 resets the estimate and drops the pickup part from the
				// duration, matching the QueuedJob constructor.
				if (state == 3) {
					((QueuedJob) e).mEstimatedWhen = estimated;
					((QueuedJob) e).mDurationMillis = ((QueuedJob) e).mRouteDuration + ((QueuedJob) e).mDropOffMillis;
				}
				mListUpdated = System.currentTimeMillis();
				// Clearing only applies to a head job in state 3, so moving that job to any other
				// state turns it off.
				if (i == 0) {
					if (((QueuedJob) e).mState != 3) {
						mIsClearing = false;
					}
				}
				return;
			}
			i++;
		}
	}

	/**
	 * Only an entry becoming active takes the new estimate; other state changes keep the old time.
	 */
	public void updateAwayState(int id, long estimated, int state) {
		for (QueuedEntry e : mEntries) {
			if (e.mType != QueuedEntry.TYPE_AWAY) {
				continue;
			}

			if (((QueuedAway) e).mId != id) {
				continue;
			}

			((QueuedAway) e).mState = state;
			if (state == QueuedAway.STATE_ACTIVE) {
				((QueuedAway) e).mEstimatedWhen = estimated;
			}

			mListUpdated = System.currentTimeMillis();
			return;
		}
	}

	/**
	 * Removes at most the first job with this id; removing the head also ends clearing.
	 */
	public void removeJob(long jobId) {
		int i = 0;
		while (i < mEntries.size()) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB && ((QueuedJob) mEntries.get(i)).mJobId == jobId) {
				mEntries.remove(i);
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				if (i == 0) {
					mIsClearing = false;
				}
				break;
			}
			i++;
		}
	}

	/**
	 * Returns 0 when the job is not queued.
	 */
	public long getEstimatedJobWhen(long jobId) {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB && ((QueuedJob) mEntries.get(i)).mJobId == jobId) {
				return ((QueuedJob) mEntries.get(i)).mEstimatedWhen;
			}
		}
		return 0;
	}

	/**
	 * True when the first job has started, or is scheduled less than 30 minutes (1800000 ms) from
	 * now, which also covers times already past.
	 */
	public boolean hasRecentJob() {
		QueuedJob qj = getFirstJob();
		return qj != null && (qj.mState > 0 || qj.mScheduledWhen < 1000 * 60 * 30 + System.currentTimeMillis());
	}
	
	/**
	 * Counts jobs using the same started-or-within-30-minutes test as hasRecentJob.
	 */
	public int getComingJobCount() {
		int count = 0;
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB) {
				QueuedJob qj = ((QueuedJob) mEntries.get(i));
				if (qj.mState > 0 || qj.mScheduledWhen < 1000 * 60 * 30 + System.currentTimeMillis()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Applies only when the head is the given job; clearing turns on only if that job is in state
	 * 3, and the return value tells whether the flag changed.
	 */
	public boolean setClearing(boolean clearing, long jobId) {
		if (!mEntries.isEmpty() && mEntries.get(0).mType == QueuedEntry.TYPE_JOB) {
			QueuedJob qj = ((QueuedJob) mEntries.get(0));
			if (qj.mJobId == jobId) {
				boolean wasClearing = mIsClearing;
				mIsClearing = clearing && qj.mState == 3;
				if (wasClearing != mIsClearing) {
					mListUpdated = System.currentTimeMillis();
					mListDirty = true;
					return true;
				}
			}
		}
		return false;
	}

	public boolean isClearing() {
		return mIsClearing;
	}

	/**
	 * Returns 0 when no job is queued.
	 */
	public long getFirstJobId() {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB) {
				return ((QueuedJob) mEntries.get(i)).mJobId;
			}
		}
		return 0;
	}

	public QueuedJob getFirstJob() {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB) {
				return ((QueuedJob) mEntries.get(i));
			}
		}
		return null;
	}

	public ArrayList<Long> getJobIds() {
		ArrayList<Long> ids = new ArrayList<>();
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB) {
				ids.add(((QueuedJob) mEntries.get(i)).mJobId);
			}
		}
		return ids;
	}

	/**
	 * The old copy is removed before the index is checked, so the index applies to the shortened
	 * list; an out-of-range index appends, e.g. with three entries and the job at 0, index 3
	 * exceeds the new size 2 and the job goes to the end.
	 */
	public void addJob(BaseJob job, int index, int pickupLatencyMillis, int dropoffMillis) {
		removeJob(job.mId);
		if (index < 0 || index > mEntries.size()) {
			index = mEntries.size();
		}

		QueuedJob qj = new QueuedJob(job, pickupLatencyMillis, dropoffMillis);

		mEntries.add(index, qj);
		mListUpdated = System.currentTimeMillis();
		mListDirty = true;
	}

	/**
	 * Rebuilds the matching job in place and keeps its position; nothing happens if the job is
	 * absent.
	 */
	public void updateJob(BaseJob job, int pickupMillis, int dropoffMillis) {
		int i = 0;
		while (i < mEntries.size()) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_JOB && ((QueuedJob) mEntries.get(i)).mJobId == job.mId) {
				mEntries.remove(i);
				mEntries.add(i, new QueuedJob(job, pickupMillis, dropoffMillis));
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
			++i;
		}
	}

	public void updateBusRun(BusRun run) {
		int i = 0;
		while (i < mEntries.size()) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_BUSRUN && ((QueuedBusRun) mEntries.get(i)).mRunId == run.mId) {
				mEntries.remove(i);
				// Stop timestamps are in seconds: first 1000 and last 1600 give an estimate of
				// 1000000 ms and a duration of 600000 ms.
				long est = run.mFirstStopTS * 1000L;
				int duration = (run.mLastStopTS - run.mFirstStopTS) * 1000;

				mEntries.add(i, new QueuedBusRun(run.mId, est, duration));
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
			++i;
		}
	}

	/**
	 * Removes any earlier copy, then inserts under the same index rules as addJob.
	 */
	public void addBusRun(BusRun run, int index) {
		removeBusRun(run.mId);
		if (index < 0 || index > mEntries.size()) {
			index = mEntries.size();
		}

		long est = run.mFirstStopTS * 1000L;
		int duration = (run.mLastStopTS - run.mFirstStopTS) * 1000;
		QueuedBusRun qb = new QueuedBusRun(run.mId, est, duration);

		mEntries.add(index, qb);
		mListUpdated = System.currentTimeMillis();
		mListDirty = true;
	}

	public void removeBusRun(int run) {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_BUSRUN && ((QueuedBusRun) mEntries.get(i)).mRunId == run) {
				mEntries.remove(i);
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
		}
	}

	public QueuedBusRun getFirstBusRun() {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType == QueuedEntry.TYPE_BUSRUN) {
				return (QueuedBusRun) mEntries.get(i);
			}
		}
		return null;
	}

	public void removeAway(int id) {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mType != QueuedEntry.TYPE_AWAY) {
				continue;
			}

			if (((QueuedAway) mEntries.get(i)).mId != id) {
				continue;
			}

			mEntries.remove(i);
			mListUpdated = System.currentTimeMillis();
			mListDirty = true;
			return;
		}
	}

	/**
	 * No duplicate check is needed because every call takes a fresh id; the entry is returned so
	 * the caller learns that id.
	 */
	public QueuedAway addAwayEntry(long estimated, int duration, int index) {

		if (index < 0 || index > mEntries.size()) {
			index = mEntries.size();
		}

		QueuedAway away = new QueuedAway(mNextAway++, estimated, duration);

		mEntries.add(index, away);
		mListUpdated = System.currentTimeMillis();
		mListDirty = true;

		return away;
	}

	// ------------------------------------------------------------------------------------
	public void fromJSON(JSONObject obj) throws JSONException {

		// A LIST update replaces the whole queue; otherwise only the head is swapped, and only
		// when both the message and the local queue are non-empty.
		mVehicleId = obj.getInt(JS_VEHICLEID);

		JSONArray entries = obj.optJSONArray(JS_QUEUE);

		int updateType = obj.getInt(JS_UPDATETYPE);

		if (entries != null) {
			if ((updateType & UPDATE_TYPE_LIST) != 0) {
				mEntries.clear();
				for (int i = 0; i < entries.length(); i++) {
					JSONArray queueentry = entries.getJSONArray(i);
					QueuedEntry entry;
					entry = QueuedEntry.createFromJSON(queueentry);
					mEntries.add(entry);
				}
			} else {
				if (entries.length() > 0 && !mEntries.isEmpty()) {
					mEntries.remove(0);
					mEntries.add(0, QueuedEntry.createFromJSON(entries.getJSONArray(0)));
				}
			}
		}
		// Load is sent as a rounded percentage; 50 becomes 0.5, and 0.5 is sent back as 50.
		mLoad = obj.getInt(JS_LOAD) / 100f;

	}

	/**
	 * Always sends the full list; putOpt with null leaves out the clearing key, so it appears only
	 * while clearing.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put(JS_VEHICLEID, mVehicleId);
		JSONArray entries = new JSONArray();
		for (QueuedEntry qe : mEntries) {
			entries.put(qe.toJSON());
		}
		obj.put(JS_QUEUE, entries);
		obj.putOpt(JS_CLEARING, mIsClearing ? 1 : null);
		// Adding 0.5 before truncating rounds to the nearest percent: 0.456 gives 45.6 + 0.5 =
		// 46.1, sent as 46.
		obj.put(JS_LOAD, (int) (mLoad * 100 + 0.5f));
		obj.put(JS_UPDATETYPE, UPDATE_TYPE_LIST);

		return obj;
	}

	public JSONObject toJSONHeadOrList(long minutes) throws JSONException {
		JSONObject obj = new JSONObject();

		obj.put(JS_VEHICLEID, mVehicleId);
		JSONArray entries = new JSONArray();
		// The list is sent in full when it changed after the given time; otherwise only the head
		// is sent, or an empty array when the queue is empty.
		if (mListUpdated > minutes) {
			for (QueuedEntry qe : mEntries) {
				entries.put(qe.toJSON());
			}
			obj.put(JS_UPDATETYPE, UPDATE_TYPE_LIST);
		} else {
			if (!mEntries.isEmpty()) {
				entries.put(mEntries.get(0).toJSON());
			}
			obj.put(JS_UPDATETYPE, UPDATE_TYPE_HEAD);
		}

		obj.put(JS_QUEUE, entries);
		obj.putOpt(JS_CLEARING, mIsClearing ? 1 : null);
		obj.put(JS_LOAD, (int) (mLoad * 100 + 0.5f));

		return obj;
	}

}
