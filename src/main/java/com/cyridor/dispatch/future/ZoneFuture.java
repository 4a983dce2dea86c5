/*
 * Keeps one zone's future jobs in a list that setJob orders by assign time, with at most one entry
 * per job id, and serializes the zone to JSON. setJob, removeJob and prune change the list and set
 * mTimestamp. The counting methods scan for jobs due before a time. Most methods lock on the
 * instance.
 */
package com.cyridor.dispatch.future;

import com.cyridor.devicetracker.datatypes.JSONAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFuture implements JSONAble
{
	
	private int mZoneId;
	private List<ZoneFuture$FutureJob> mJobs = new ArrayList<ZoneFuture$FutureJob>(); // kept sorted by mAssignsWhen
	public long mTimestamp = System.currentTimeMillis();

	ZoneFuture(Integer zoneId) {
		mZoneId = zoneId;
	}

	public ZoneFuture(JSONObject json) throws JSONException {
		fromJSON(json);
	}


	synchronized boolean prune(long from)
	{
		boolean modified = false;
		// Because the list is sorted, stopping at the first job due at or after from removes
		// exactly the earlier ones.
		while(mJobs.size() > 0 && mJobs.get(0).mAssignsWhen < from) {
			mJobs.remove(0);
			this.mTimestamp = System.currentTimeMillis();
			modified = true;
		}
		
		return modified;
	}
	
	public synchronized void setJob(ZoneFuture$FutureJob job)
	{
		boolean addedalready = false;
		for(int i=0;i < mJobs.size();) {
			ZoneFuture$FutureJob fjob = mJobs.get(i);
			
			// The new job goes before the first strictly later job. i++ moves back onto that job,
			// so the id check below still sees it. E.g. [10 id1, 20 id2, 30 id3] with id2 at 25
			// removes the old id2 and then inserts, giving [10, 25, 30].
			if(!addedalready && job.mAssignsWhen < fjob.mAssignsWhen) {
				mJobs.add(i,job);
				i++;
				addedalready = true;
			}
			if(job.mJobId == fjob.mJobId) {
				mJobs.remove(i);
			} 
			else {
				i++;
			}
		}
		
		// No later job was found, so the job goes at the end. This also covers an empty list.
		if(!addedalready) {
			mJobs.add(job);
		}
		mTimestamp = System.currentTimeMillis();
	}
	
	public synchronized ZoneFuture$FutureJob removeJob(long jobid)
	{
		for(int i=0;i < mJobs.size();i++) {
			ZoneFuture$FutureJob fjob = mJobs.get(i);
			if(jobid == fjob.mJobId) {
				mJobs.remove(i);
				mTimestamp = System.currentTimeMillis();
				return fjob;
			}
		}
		return null;
	}

	public static final String JS_ID ="id";
	public static final String JS_JOBS ="js";


	@Override
	public synchronized void fromJSON(JSONObject json) throws JSONException {
		mZoneId = json.getInt(JS_ID);

		// Jobs are appended in array order onto the current list and are not re-sorted, so the
		// list order follows the array.
		JSONArray filter = json.getJSONArray(JS_JOBS);
		for(int i=0;i < filter.length();i++) {
			mJobs.add(new ZoneFuture$FutureJob(filter.getJSONArray(i)));
		}
	}

	@Override
	public synchronized JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JS_ID, mZoneId);
		JSONArray jobs = new JSONArray();
		for(ZoneFuture$FutureJob job : mJobs) {
			jobs.put(job.toJSONArray());
		}
		json.put(JS_JOBS, jobs);

		return json;
	}
	
	public synchronized boolean isEmpty()
	{
		return mJobs.isEmpty();
	}
	
	public synchronized List<ZoneFuture$FutureJob> getFutureJobs() 
	{
		// Returns a copy, so callers can iterate after the lock is released while setJob changes
		// the list.
		return new ArrayList<ZoneFuture$FutureJob>(this.mJobs);
	}	
	
	public int getZoneId()
	{
		return mZoneId;
	}

	public synchronized int getCountBetween(int passengersfrom, int passengersto, long timeupto) 
	{
		int count = 0;
		
		// A negative bound means no limit on that side. E.g. (-1, 4) counts jobs with up to 4
		// passengers.
		if(passengersfrom < 0) {
			passengersfrom = Integer.MIN_VALUE;
		}
		
		if(passengersto < 0) {
			passengersto = Integer.MAX_VALUE;
		}
		
		for(ZoneFuture$FutureJob job : mJobs)
		{
			// Wheelchair jobs are left out here and counted by getWheelChairs instead.
			if(job.mAssignsWhen < timeupto && 
			   passengersfrom <= job.mPassengers &&
			   passengersto >= job.mPassengers &&
			   job.mExtra.mWheelChairs == 0 )
			{
				count++;
			}
		}

		return count;
	}
	
    public synchronized int getWheelChairs(long timeupto)
    {
    	int count = 0;
        for(ZoneFuture$FutureJob job : mJobs)
        {
            if(job.mAssignsWhen < timeupto && job.mExtra.mWheelChairs > 0)
            {
            	count++;
            }
        }

        return count;
    }

    public boolean hasBefore(long time) {
		for(ZoneFuture$FutureJob j : mJobs) {
			if(j.mAssignsWhen < time) {
				return true;
			}
		}
		return false;
	}

}
