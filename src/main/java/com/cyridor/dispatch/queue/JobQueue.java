/*
 * Keeps one vehicle's ordered queue of entries, plus its current shift, load, clearing flag and
 * job blocks, and converts it to and from JSON. Entries are told apart by mType: 1 is cast to
 * QueuedJob, 2 to QueuedAway and 3 to QueuedBusRun. Each mutator finds an entry by id, then
 * inserts, replaces or removes it, stamps mListUpdated and sets mListDirty. toJSONHeadOrList uses
 * that stamp to choose between sending the full list and sending only the head. The head entry at
 * index 0 drives the vehicle status and the clearing flag.
 */
package com.cyridor.dispatch.queue;

import com.cyridor.devicetracker.bus.BusRun;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.DriverShift;
import com.cyridor.dispatch.queue.entry.QueuedAway;
import com.cyridor.dispatch.queue.entry.QueuedBusRun;
import com.cyridor.dispatch.queue.entry.QueuedEntry;
import com.cyridor.dispatch.queue.entry.QueuedJob;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobQueue
{
	// json keys
	public static final String JS_VEHICLEID				= "vid";
	public static final String JS_QUEUE					= "q";
	public static final String JS_CLEARING				= "c";
	public static final String JS_LOAD					= "l";
	public static final String JS_TIMESTAMP				= "ts";
	public static final String JS_COMPANYID				= "cid";
	public static final String JS_UPDATETYPE			= "ut";
	public static final String JS_BLOCK					= "bl";

	
	/**
	 * These are bit flags: fromJSON tests UPDATE_TYPE_LIST with &, and any value without that bit
	 * is treated as a head-only update.
	 */
	public static final int UPDATE_TYPE_HEAD = 1; // queue head job
	public static final int UPDATE_TYPE_LIST = 2;
	
	
	public int mCompanyId = 0;
	public int mVehicleId = 0;
	
	/**
	 * Index 0 is the head entry; getVehicleStatus, setClearing and head-only updates all look only
	 * at that position.
	 */
	protected final List<QueuedEntry> mEntries = new ArrayList<QueuedEntry>();
	
	protected final List<DriverShift> mScheduledShifts = new ArrayList<DriverShift>();
	public DriverShift mCurrentShift = null;
	public float mLoad = 0f;
	/**
	 * This can only become true through setClearing, and only while the head is a job in state 3;
	 * removing that job or moving it out of state 3 resets it.
	 */
	private boolean mIsClearing = false;
	public long mEstimatedFinish = 0L;
	public long mCounter = -1;
	
	/**
	 * Compared against the caller's last-send time in toJSONHeadOrList to decide whether the whole
	 * list must be resent.
	 */
	public long mListUpdated = 0L; // triggered when anything about list changes
	/**
	 * Only refreshBlocks stamps this, so a block change never forces a full list.
	 */
	public long mHeadUpdated = 0L;
	public boolean mListDirty = true;

	/**
	 * Cached abbreviations of mBlocks, rebuilt by refreshBlocks; it is null when there are no
	 * blocks, so putOpt leaves the key out.
	 */
	JSONArray jsonBlocks = null;
	HashSet<JobBlock> mBlocks = new HashSet<JobBlock>(); 
	
	/**
	 * Post-incremented in addAwayEntry, so away ids run 0, 1, 2 and so on within each queue
	 * instance.
	 */
	public int mNextAway = 0;

	
	public JobQueue(int companyId, int vehicleId, DriverShift ds)
	{
		mCompanyId = companyId;
		mVehicleId = vehicleId;
		mCurrentShift = ds;
		// A null shift is replaced with an empty one so getShiftFinishTime has an object to read.
		if (mCurrentShift==null)
			mCurrentShift = new DriverShift();
		
		mListUpdated = System.currentTimeMillis();
	}
	
	public long getShiftFinishTime()
	{
		return mCurrentShift.mFinish;
	}
	
	public DriverShift getCurrentShift()
	{
		return mCurrentShift;
	}
	
	public boolean isAvailable()
	{
		return getVehicleStatus()==1;
	}
	
	public boolean isAway()
	{
		return getVehicleStatus()==3;
	}

	// 0 = no driver, 1 = available, 2 = busy with head entry, 3 = away
	public synchronized int getVehicleStatus()
	{
		// The head overrides the driver check. A driver plus a head job still in state 0 gives 1.
		// An away head in a non-zero state gives 3 even with no driver.
		int r = 0;
		if (mCurrentShift!=null && mCurrentShift.mDriver!=0L)
			r = 1;
		if (!mEntries.isEmpty() && mEntries.get(0).mState!=0)
		{
			switch (mEntries.get(0).mType)
			{
				case 2: // away entry
					r = 3;
					break;
				default:
					r = 2;
					break;
			}
		}
		return r;
	}
	
	/**
	 * Only the first matching job changes. The counter i tracks its position, because only the
	 * head job can affect the clearing flag.
	 */
	public synchronized void updateState(long jobId, long estimatedWhen, int state)
	{
		int i = 0;
		for (QueuedEntry entry: mEntries)
		{
			if (entry.mType==1)
			{
				QueuedJob job = (QueuedJob)entry;
				if (job.mJobId==jobId)
				{
					job.mState = state;
					if (state==3)
						job.mEstimatedWhen = estimatedWhen;

					mListUpdated = System.currentTimeMillis();
					// Clearing only makes sense while the head job is in state 3 (see
					// setClearing), so any other state drops it.
					if (i==0 && job.mState!=3)
						mIsClearing = false;
					break;
				}
			}
			i++;
		}
	}
	
	public synchronized void updateAwayState(int awayId, long estimatedWhen, int state)
	{

		for (QueuedEntry entry: mEntries)
		{
			if (entry.mType==2)
			{
				QueuedAway away = (QueuedAway)entry;
				if (away.mId==awayId)
				{
					away.mState = state;
					// The estimate is stored only when the away entry moves to state 1; the
					// clearing flag is not touched here.
					if (state==1)
						away.mEstimatedWhen = estimatedWhen;

					mListUpdated = System.currentTimeMillis();
					break;
				}
			}
		}
	}
	
	public synchronized void removeJob(long jobId) 
	{
		for (int i = 0; i < mEntries.size(); i++) 
		{
			if (mEntries.get(i).mType==1)
			{
				QueuedJob entry = (QueuedJob) mEntries.get(i);
				if (entry.mJobId == jobId) 
				{
					mEntries.remove(i); // remove from the queue
					mListUpdated = System.currentTimeMillis();
					mListDirty = true;
					// The flag belonged to the removed head job, so it must not carry over to the
					// new head.
					if (i == 0)
						mIsClearing = false;
					break;
				}
			}
		}
	}
	
	public synchronized QueuedEntry getEntryAtIndex(int idx)
	{
		// Only the upper bound is checked; a negative index reaches List.get and throws
		// IndexOutOfBoundsException.
		if (idx >= mEntries.size())
			return null;
		return mEntries.get(idx);
	}
	
	public synchronized long getEstimatedJobWhen(long jobId) 
	{
		for (int i = 0; i < mEntries.size(); i++) 
		{
			if (mEntries.get(i).mType==1 && ((QueuedJob)mEntries.get(i)).mJobId == jobId) 
			{
				return ((QueuedJob)mEntries.get(i)).mEstimatedWhen;
			}
		}
		// Returns 0 both for an absent job and for a job whose estimate is 0.
		return 0;
	}

	public synchronized QueuedJob getJob(long jobId) 
	{
		for (int i = 0; i < mEntries.size(); i++) 
		{
			if (mEntries.get(i).mType==1 && ((QueuedJob)mEntries.get(i)).mJobId == jobId) 
			{
				return ((QueuedJob)mEntries.get(i));
			}
		}
		return null;
	}

	public synchronized boolean hasRecentJob()
	{
		QueuedJob job = getFirstJob();
		// This checks the first job, which need not be the head. It counts when the job has
		// started or is scheduled within 30 minutes (1800000 ms): a job 20 minutes out qualifies,
		// one 40 minutes out does not, and past times always qualify.
		return job!=null && (job.mState>0 || job.mScheduledWhen<System.currentTimeMillis()+1800000L);
	}

	public synchronized boolean hasAway()
	{
		for (QueuedEntry e: mEntries)
		{
			if (e.mType==2)
				return true;
		}
		return false;
	}

	public synchronized int getComingJobCount()
	{
		int r = 0;
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==1)
			{
				QueuedJob job = (QueuedJob)mEntries.get(i);
				// Uses the same test as hasRecentJob, applied to every job rather than just the
				// first.
				if (job.mState>0 || job.mScheduledWhen<System.currentTimeMillis()+1800000L)
					r++;
			}
		}
		return r;
	}

	public synchronized int getEntryCount()
	{
		return mEntries.size();
	}

	
	/*
	 * return true if the state was changed
	 */
	public synchronized boolean setClearing(boolean clearing, long jobId)
	{
		// Acts only when the head is the named job. A request to set clearing while that job is in
		// state 2 still yields false.
		if (!mEntries.isEmpty() && mEntries.get(0).mType==1 && ((QueuedJob)mEntries.get(0)).mJobId==jobId)
		{
			QueuedJob job = (QueuedJob)mEntries.get(0);
			boolean old = mIsClearing;
			mIsClearing = clearing && job.mState == 3;
			if (old!=mIsClearing)
			{
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				return true;
			}
		}
		return false;

	}

	public boolean isClearing()
	{
		return mIsClearing;
	}

	public synchronized long getFirstJobId()
	{
		// Away and bus-run entries ahead of the first job are skipped; 0 means the queue holds no
		// job.
		for (int i = 0; i < mEntries.size(); i++)
		{
			if (mEntries.get(i).mType==1)
			{
				return ((QueuedJob)mEntries.get(i)).mJobId;
			}
		}
		return 0;
	}

	public synchronized QueuedJob getFirstJob()
	{
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==1)
				return (QueuedJob)mEntries.get(i);
		}
		return null;
	}

	public synchronized ArrayList<Long> getJobIds()
	{
		ArrayList<Long> r = new ArrayList<Long>();
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==1)
				r.add( ((QueuedJob)mEntries.get(i)).mJobId);
		}
		return r;
	}

	public synchronized void addJob(BaseJob aba, int idx, int viable, int reason)
	{
		
		// Removal happens before pos is clamped, so idx refers to the shortened list. For example,
		// with 4 entries, re-adding the head job at idx 3 gives size 3, so the job is appended at
		// position 3.
		this.removeJob(aba.mId); // make sure it isn't somewhere in the list

		// A negative idx or one past the end appends the entry.
		int pos = (idx < 0 || idx > mEntries.size()) ? mEntries.size() : idx;
		QueuedJob newJob = new QueuedJob(aba, viable, reason);
		mEntries.add(pos, newJob);

		mListUpdated = System.currentTimeMillis();
		mListDirty = true;
	}

	public synchronized void updateJob(BaseJob aba, int viable, int reason)
	{
		// Replaces the entry in place and keeps its position; an unknown id does nothing, unlike
		// addJob, which inserts.
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==1 && ((QueuedJob)mEntries.get(i)).mJobId==aba.mId)
			{
				mEntries.remove(i);
				mEntries.add(i, new QueuedJob(aba, viable, reason));
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
		}
	}

	public synchronized void updateBusRun(BusRun busRun)
	{
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==3 && ((QueuedBusRun)mEntries.get(i)).mRunId==busRun.mId)
			{
				mEntries.remove(i);
				// BusRun stop times are in seconds and queue entries use milliseconds. For
				// example, stops at 1000 s and 1600 s give a start of 1000000 ms and a duration of
				// 600000 ms.
				long firstStopTs = busRun.mFirstStopTS*1000L;
				int duration = (busRun.mLastStopTS-busRun.mFirstStopTS)*1000;
				mEntries.add(i, new QueuedBusRun(busRun.mId,firstStopTs,duration));
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
		}
	}

	public synchronized void addBusRun(BusRun busRun, int idx)
	{
		
		// Uses the same remove-then-clamp order as addJob, so a run is never queued twice.
		this.removeBusRun(busRun.mId); // make sure it isn't somewhere in the list

		int pos = (idx < 0 || idx > mEntries.size()) ? mEntries.size() : idx;
		long firstStopTs = busRun.mFirstStopTS*1000L;
		int duration = (busRun.mLastStopTS-busRun.mFirstStopTS)*1000;
		QueuedBusRun newBusRun = new QueuedBusRun(busRun.mId, firstStopTs, duration);
		mEntries.add(pos, newBusRun);

		mListUpdated = System.currentTimeMillis();
		mListDirty = true;
	}

	public synchronized void removeBusRun(int busRunId)
	{
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==3 && ((QueuedBusRun)mEntries.get(i)).mRunId==busRunId)
			{
				mEntries.remove(i);
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
		}
	}

	public synchronized QueuedBusRun getFirstBusRun()
	{
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==3)
			{
				return (QueuedBusRun)mEntries.get(i);
			}
		}
		return null;
	}

	public synchronized void removeAway(int awayId)
	{
		for (int i=0;i<mEntries.size();i++)
		{
			if (mEntries.get(i).mType==2 && ((QueuedAway)mEntries.get(i)).mId==awayId)
			{
				mEntries.remove(i);
				mListUpdated = System.currentTimeMillis();
				mListDirty = true;
				break;
			}
		}
	}

	public synchronized QueuedAway addAwayEntry(long estimatedSeconds, int viable, int idx)
	{
		// No duplicate check is needed because every away entry gets a fresh id from mNextAway;
		// the entry is returned so the caller learns that id.
		int pos = (idx < 0 || idx > mEntries.size()) ? mEntries.size() : idx;
		QueuedAway newAway = new QueuedAway(mNextAway ++, estimatedSeconds, viable);
		mEntries.add(pos, newAway);

		mListUpdated = System.currentTimeMillis();
		mListDirty = true;
		return newAway;
	}

	public synchronized void fromJSON(JSONObject obj) throws JSONException
	{
		// The vehicle id, update type and load are read with getInt and throw JSONException if
		// absent; the queue array is optional.
		mVehicleId = obj.getInt(JS_VEHICLEID);
		
		JSONArray arr = obj.optJSONArray(JS_QUEUE);
		final int updateType = obj.getInt(JS_UPDATETYPE);

		if (arr!=null)
		{
			if ((updateType & UPDATE_TYPE_LIST)!=0)
			{
				// A full-list update discards every local entry and rebuilds in the received
				// order.
				mEntries.clear();
				for (int i=0;i<arr.length();i++)
				{
					QueuedEntry en = QueuedEntry.createFromJSON(arr.getJSONArray(i));
					mEntries.add(en);
				}
			}
			else if (arr.length()>0 && !mEntries.isEmpty())
			{
				// head-only update replaces the current head entry
				mEntries.remove(0);
				// A head update is ignored when either the received array or the local queue is
				// empty. Clearing, blocks and mListUpdated are left as they were.
				mEntries.add(0, QueuedEntry.createFromJSON(arr.getJSONArray(0)));
			}
		}
		
		
		// The load arrives as a whole percentage and is scaled to a fraction, so 37 becomes
		// 0.37; toJSON rounds it back to 37 on the way out.
		mLoad = obj.getInt(JS_LOAD)/100f;
	}

	/**
	 * Always sends the full list, marked UPDATE_TYPE_LIST, so a receiver's fromJSON rebuilds its
	 * whole queue.
	 */
	public synchronized JSONObject toJSON() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put(JS_VEHICLEID, mVehicleId);
		
		JSONArray ar = new JSONArray();
		for (QueuedEntry en: mEntries)
			ar.put(en.toJSON());
		obj.put(JS_QUEUE, ar);
		
		// putOpt omits the key for null, so the clearing key is present only, as 1, while
		// clearing.
		obj.putOpt(JS_CLEARING, mIsClearing?1:null);
		obj.put(JS_LOAD, (int)(mLoad*100f+0.5f));	// load sent as a rounded percentage
		obj.put(JS_UPDATETYPE, UPDATE_TYPE_LIST);
		
		obj.putOpt(JS_BLOCK, jsonBlocks);

		return obj;
	}
	
	/**
	 * time is the caller's last send time. If the list changed after it, every entry is sent;
	 * otherwise only the head is sent, which is an empty array when the queue is empty, and
	 * fromJSON then leaves the receiver unchanged.
	 */
	public synchronized JSONObject toJSONHeadOrList(long time) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put(JS_VEHICLEID, mVehicleId);
		
		final JSONArray ar = new JSONArray();
		if (this.mListUpdated>time)
		{
			for (QueuedEntry en: mEntries)
				ar.put(en.toJSON());
			obj.put(JS_UPDATETYPE, UPDATE_TYPE_LIST);
		}
		else
		{
			if (!mEntries.isEmpty())
				ar.put(mEntries.get(0).toJSON());
			obj.put(JS_UPDATETYPE, UPDATE_TYPE_HEAD);
		}
		obj.put(JS_QUEUE, ar);
		
		obj.putOpt(JS_CLEARING, mIsClearing?1:null);
		obj.put(JS_LOAD, (int)(mLoad*100f+0.5f));	// load sent as a rounded percentage

		// Blocks are attached to both message types because block changes do not stamp
		// mListUpdated.
		obj.putOpt(JS_BLOCK, jsonBlocks);
		return obj;
	}
	
	public synchronized boolean setBlock(JobBlock block)
	{
		// Returns false on a duplicate, without rebuilding the cache or stamping any time.
		if (mBlocks.contains(block))
			return false;
		mBlocks.add(block);
		refreshBlocks();
		return true;
	}
	
	public synchronized boolean removeBlock(JobBlock block)
	{
		// Returns false when the block is absent, so callers can tell whether anything changed.
		if (!mBlocks.contains(block))
			return false;
		mBlocks.remove(block);
		refreshBlocks();
		return true;
	}
	
	private void refreshBlocks()
	{
		// Rebuilds the cache from scratch each time. The array follows the HashSet's iteration
		// order, which is unspecified.
		if (mBlocks.isEmpty())
			jsonBlocks = null;
		else
		{
			jsonBlocks = new JSONArray();
			for (JobBlock b: mBlocks)
				jsonBlocks.put(b.abrv);
		}
		mHeadUpdated = System.currentTimeMillis();
		mListDirty = true;
	}
	
	/**
	 * Each constant carries the short code that is written into the block array.
	 */
	public enum JobBlock {
		
		funds("fd");
		
		final String abrv;
		private JobBlock(String abrv)
		{
			this.abrv = abrv;
		}
	}
	
}
