/*
 * Tracks the signed-in client's jobs by polling BookerService and merging the replies into a map
 * keyed by job id. Two IntervalUpdaters run every 15 s (open jobs) and every 60 s (estimated
 * times), and this object is the response listener for both. Each stored job keeps the server
 * timestamp it was last updated with, so stale replies are ignored. An incomplete job sets a
 * recovery flag, which triggers a full reload from timestamp 0. Subscribers receive
 * JOBEVENT_UPDATED or JOBEVENT_TIMINGUPDATED, and a session event clears the job state once the
 * session is closed.
 */
package com.cyridor.app.managers;

import android.os.Handler;
import android.util.Log;

import com.cyridor.app.util.JSONMapper;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.devicetracker.protocol.json.JSONBookerInterface;
import com.cyridor.passenger.app.map.live.AssignedVehicleInfoMap;
import com.cyridor.services.BookerService;
import com.cyridor.util.IntervalUpdater;
import com.cyridor.util.UpdateSubscriber;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobsTracker implements ClientSessionManager.ClientSessionListener, JSONResponseListener {
    public static final int JOBEVENT_UPDATED = 1;
    public static final int JOBEVENT_TIMINGUPDATED = 2;

    IntervalUpdater mJobsUpdater;
    IntervalUpdater mTimingsUpdater;

    ClientSessionManager mSessionManager;
    BookerService mBookerService;
    AssignedVehicleInfoMap mAssignedVehicleInfoMap;

    /**
     * Sends mTimestamp, the last server "ts", with the open-jobs request. If the session has
     * closed, it stops the jobs updater instead.
     */
    IntervalUpdater.TicketRunner mOpenJobsRunner = new IntervalUpdater.TicketRunner() {
        @Override
        public void run(Integer ticket) {
            if (mSessionManager.isSessionOpen()) {
                mBookerService.getOpenJobs(mTimestamp, MyJobsTracker.this, ticket);
            } else {
                mJobsUpdater.stop();
            }
        }
    };

    IntervalUpdater.TicketRunner mOpenJobTimesRunner = new IntervalUpdater.TicketRunner() {
        @Override
        public void run(Integer ticket) {
            if (mSessionManager.isSessionOpen()) {
                mBookerService.getOpenJobTimes(MyJobsTracker.this, ticket);
            } else {
                mJobsUpdater.stop();
            }
        }
    };

    /**
     * Set when a job arrives incomplete and cleared by recoverFromIncompleteJobs. Nothing in this
     * class resets mRecoverAttempts, so one tracker sends at most 50 recovery requests.
     */
    private boolean mNeedToRecover = false;
    int mRecoverAttempts = 0;
    Handler mHandler;
    /**
     * Server timestamp from the last open-jobs reply. It starts at 0, and the session-closed event
     * sets it back to 0.
     */
    long mTimestamp = 0L;
    private HashMap<Long, StampedJob> mJobMap = new HashMap<Long, StampedJob>();
    private HashMap<Long, RideShareTicket> mRideshareTickets = new HashMap<Long, RideShareTicket>();

    //differentiate job checks from each other
    int mJobRunnerTicket = 0;

    ArrayList<JobTrackerListener> mListeners = new ArrayList<JobTrackerListener>();

    public MyJobsTracker(ClientSessionManager session, BookerService bookerService, NetErrorHandler errorHandler) {
        mHandler = new Handler();
        this.mSessionManager = session;
        mBookerService = bookerService;
        mAssignedVehicleInfoMap = new AssignedVehicleInfoMap(errorHandler);
        mJobsUpdater = new IntervalUpdater(mHandler, 15000, mOpenJobsRunner);
        mTimingsUpdater = new IntervalUpdater(mHandler, 60000, mOpenJobTimesRunner);
        mSessionManager.subscribe(this);
    }

    public void getClosedJobs() {
        // Uses a null ticket, so the reply is merged without continuing any polling cycle. Jobs
        // are stamped with the current mTimestamp.
        mBookerService.getClosedJobs(this, null);
    }

    /**
     * Requests the full open-job list (timestamp 0) with a null ticket, so handleSuccess skips
     * doContinue for it. The flag is cleared before the reply arrives, and a new incomplete job
     * sets it again.
     */
    private void recoverFromIncompleteJobs() {
        if (mNeedToRecover && mRecoverAttempts < 50) {
            mBookerService.getOpenJobs(0L, this, null);
            mNeedToRecover = false;
            mRecoverAttempts++;
        }
    }

    public VehicleInfoMap getAssignedVehicleInfoMap() {
        return mAssignedVehicleInfoMap;
    }

    public void refresh() {
        if (mSessionManager.isSessionOpen()) {
            // Runs the runner directly with the next ticket number (0, 1, 2, ...), and the reply
            // then calls doContinue with that ticket.
            mOpenJobsRunner.run(mJobRunnerTicket++);
        }
    }

    public boolean isOld() {
        // True when now - mTimestamp exceeds 120000 ms. Example: now 1,000,000 and ts 870,000
        // gives 930,000 < 940,000, so old. With mTimestamp at 0 it is always old while the session
        // is open.
        return mSessionManager.isSessionOpen() && ((mTimestamp + 60 * 1000L) < (System.currentTimeMillis() - 60 * 1000L));
    }

    public StampedJob getStampedJob(long id) {
        StampedJob job = mJobMap.get(id);
        // Unknown and incomplete jobs both return null.
        if ((null == job) || (!job.mJob.isComplete())) {
            return null;
        }
        return job;
    }

    /**
     * updateJob is evaluated before "|| result", so every element is processed. Jobs are merged
     * without individual notifications. One JOBEVENT_UPDATED with id 0 follows even when nothing
     * changed, and bad elements are logged and skipped.
     */
    public boolean updateJobs(JSONArray jobs, long timestamp) {
        boolean result = false;
        for (int i = 0; i < jobs.length(); i++) {
            try {
                if (updateJob(jobs.getJSONObject(i), timestamp, false) || result) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyJobEvent(JOBEVENT_UPDATED, 0);
        recoverFromIncompleteJobs();
        return result;
    }

    /**
     * A ClientJob is built only to read its id. Unknown ids are ignored. optLong yields 0 when
     * "ewhen" is absent, which overwrites any earlier estimate.
     */
    public void updateJobTimes(JSONArray jobs) {
        for (int i = 0; i < jobs.length(); i++) {
            try {
                JSONObject jobData = jobs.getJSONObject(i);
                ClientJob job = new ClientJob(jobData);
                StampedJob stampedJob = mJobMap.get(job.mId);
                if (stampedJob != null) {
                    stampedJob.mEstimatedWhen = jobData.optLong("ewhen");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyJobEvent(JOBEVENT_TIMINGUPDATED, 0);
    }

    public boolean updateJob(JSONObject jobData, long timestamp, boolean notify) {
        boolean result = false;
        try {
            ClientJob job = new ClientJob(jobData);
            // A "tzo" key marks the job as carrying an offset. optInt gives 0 if the key is
            // absent.
            boolean tzadjust = jobData.has("tzo");
            int tzoffset = jobData.optInt("tzo");
            result = updateJob(job, tzadjust, tzoffset, timestamp, notify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean updateJob(ClientJob job, boolean tzadjust, int tzoffset, long timestamp, boolean notify) {
        boolean result = false;
        StampedJob stampedJob = mJobMap.get(job.mId);
        // A job not yet stored is accepted only if it is complete with mScheduledWhen 0, or if it
        // carries an offset. Otherwise it is dropped and a recovery is flagged.
        if (stampedJob == null) {
            if ((job.isComplete() && (job.mScheduledWhen == 0L)) || tzadjust) {
                StampedJob s = new StampedJob(job, tzoffset, timestamp);
                mJobMap.put(job.mId, s);
                result = true;
            } else {
                mNeedToRecover = true;
                Log.i(getClass().getName(), "received incomplete job! id: " + job.mId);
            }
        } else if (stampedJob.mUpdateTimestamp < timestamp) {
            stampedJob.mJob.update(job);
            stampedJob.mUpdateTimestamp = timestamp;
            // An update that leaves the job incomplete removes it, and result stays true because
            // the map changed.
            if (!stampedJob.mJob.isComplete()) {
                mJobMap.remove(job.mId);
                //we need to recover, currently the update was incomplete
                mNeedToRecover = true;
            }
            result = true;
        }
        if (result && notify) {
            notifyJobEvent(JOBEVENT_UPDATED, job.mId);
        }
        return result;
    }

    /**
     * Builds a new list of complete jobs only. HashMap order, so the order is unspecified.
     */
    public ArrayList<StampedJob> getStampedJobs() {
        ArrayList<StampedJob> result = new ArrayList<StampedJob>();
        for (StampedJob stampedJob : mJobMap.values()) {
            if (stampedJob.mJob.isComplete()) {
                result.add(stampedJob);
            }
        }
        return result;
    }

    public boolean hasRideShareTicket(long job_id) {
        return mRideshareTickets.containsKey(job_id);
    }

    public RideShareTicket getRideShareTicket(long job_id) {
        return mRideshareTickets.get(job_id);
    }

    public void addJobTimesSubscriber(UpdateSubscriber subscriber) {
        mTimingsUpdater.addUpdateSubscriber(subscriber);
    }

    public void removeJobTimesSubscriber(UpdateSubscriber subscriber) {
        mTimingsUpdater.removeUpdateSubscriber(subscriber);
    }

    public void subscribe(JobTrackerListener listener) {
        // A listener already subscribed is not added twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unsubscribe(JobTrackerListener listener) {
        mListeners.remove(listener);
    }

    private void notifyJobEvent(int what, long job_id) {
        for (JobTrackerListener l : mListeners) {
            l.onJobsEvent(what, job_id);
        }
    }

    @Override
    public void onClientSessionEvent(int what, Object obj) {
        switch (what) {
            case 11:
                // Resets only when the session is actually closed, so the next poll starts again
                // from timestamp 0 with an empty map.
                if (!mSessionManager.isSessionOpen()) {
                    mTimestamp = 0L;
                    mJobMap.clear();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void handleSuccess(String method, Object ticket, JSONObject response) {
        switch (JSONBookerInterface.Method.getFromName(method)) {
            case GET_CLOSEDJOBS: {
                try {
                    updateJobs(response.getJSONArray("jobs"), mTimestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case GET_OPENJOBS: {
                try {
                    // Tickets are optional. "ts" is stored before the jobs are merged, so they are
                    // stamped with the new value. Recovery requests carry a null ticket and skip
                    // doContinue.
                    if (response.has("rideshare_tickets")) {
                        updateRideShareTickets(response.getJSONArray("rideshare_tickets"));
                    }
                    mTimestamp = response.getLong("ts");
                    updateJobs(response.getJSONArray("jobs"), mTimestamp);
                    if (ticket != null) {
                        mJobsUpdater.doContinue((Integer) ticket);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case GET_OPENJOBTIMES: {
                try {
                    updateJobTimes(response.getJSONArray("jobs"));
                    mTimingsUpdater.doContinue((Integer) ticket);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Keyed by job_id, so a later ticket for the same job replaces the earlier one. A parse error
     * stops the remaining elements.
     */
    private void updateRideShareTickets(JSONArray rideTickets) {
        try {
            for (int i = 0; i < rideTickets.length(); i++) {
                RideShareTicket t = JSONMapper.fromJSON(rideTickets.getJSONObject(i), RideShareTicket.class);
                mRideshareTickets.put(t.job_id, t);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int handleFailure(String method, Object ticket, int code) {
        switch (JSONBookerInterface.Method.getFromName(method)) {
            case GET_OPENJOBS: {
                mJobsUpdater.doContinue((Integer) ticket);
                break;
            }
            case GET_OPENJOBTIMES: {
                mTimingsUpdater.doContinue((Integer) ticket);
                break;
            }
        }

        return code;
    }

    /**
     * mUpdateTimestamp holds the server timestamp of the last applied update and is the value the
     * newer-only check compares against.
     */
    public class StampedJob {
    	public ClientJob mJob;
    	public int mTimeZoneOffset = 0;
    	long mUpdateTimestamp = 0L;
    	public long mEstimatedWhen = 0L;

        StampedJob(ClientJob job, int timeZoneOffset, long mUpdateTimestamp) {
            this.mJob = job;
            this.mTimeZoneOffset = timeZoneOffset;
            this.mUpdateTimestamp = mUpdateTimestamp;
        }
    }

    public interface JobTrackerListener {
    	public void onJobsEvent(int what, long job_id);
    }
}
