/*
 * Follows one target job and serves it as a LiveSource. setTargetJobId chooses the job, resets the
 * timestamp and the location list, and adds or removes an UpdateSubscriber on the shared
 * IntervalUpdater. update applies each JSON payload: it passes job data to MyJobsTracker, keeps
 * the vehicle location and fires JOB_UPDATED or VEHICLE_UPDATED. The LiveSource methods answer
 * company and vehicle lookups from the assigned-vehicle map.
 */
package com.cyridor.app.managers;

import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.live.LiveImageSource;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.passenger.app.map.live.LiveSource.LiveSourceEventManager;
import com.cyridor.passenger.core.event.SubjectEventManager;
import com.cyridor.util.IntervalUpdater;
import com.cyridor.util.UpdateSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveJobTracker implements LiveSource {

    LiveManager mLiveManager;
    MyJobsTracker mJobTracker;
    IntervalUpdater mUpdater;
    VehicleInfoMap mAssignedVehicleInfoMap;
    /**
     * Zero means no target job. mTimestamp holds the last "ts" applied, or the job's stamped time,
     * and drops to 0 whenever the target changes.
     */
    long mTargetJobId = 0;
    long mTimestamp = 0;


    /**
     * Never holds more than one entry, because updateVehicleLocation either updates the first
     * element in place or clears the list before adding.
     */
    ArrayList<VehicleLocation> mVehicleLocations = new ArrayList<VehicleLocation>();

    UpdateSubscriber mUpdateSubsciber = new UpdateSubscriber(2000);


    public ActiveJobTracker(LiveManager liveManager, MyJobsTracker jobTracker, IntervalUpdater updater) {
        this.mLiveManager = liveManager;
        this.mUpdater = updater;

        this.mJobTracker = jobTracker;
        // The map is fetched once here, and every LiveSource lookup below goes through this
        // reference.
        this.mAssignedVehicleInfoMap = jobTracker.getAssignedVehicleInfoMap();
    }


    /**
     * Setting the same id again does nothing. Example: moving from job 5 to job 7 re-adds the
     * subscriber, sets the timestamp to job 7's stamped time if MyJobsTracker knows it and to 0
     * otherwise, and empties the locations. Moving to 0 removes the subscriber.
     */
    public void setTargetJobId(long job_id) {
        if (mTargetJobId != job_id) {
            mTargetJobId = job_id;
            mTimestamp = 0;

            if (job_id != 0) {
                mUpdater.addUpdateSubscriber(mUpdateSubsciber);

                MyJobsTracker.StampedJob stamped_job = mJobTracker.getStampedJob(job_id);
                if(stamped_job != null) {
                    mTimestamp = stamped_job.mUpdateTimestamp;
                }
            } else {
                mUpdater.removeUpdateSubscriber(mUpdateSubsciber);
            }

            mVehicleLocations.clear();
        }
    }

    public long getTargetJobId() {
        return mTargetJobId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }



    public void update(JSONObject json) {
        try {
            // getLong throws if "ts" is missing; the catch then skips every later step and leaves
            // all state unchanged.
            mTimestamp = json.getLong("ts");
            JSONObject jactive = json.optJSONObject("active");

            if (jactive != null) {
                // check for job updates
                JSONObject jjob = jactive.optJSONObject("job");
                if (jjob != null) {
                    // updateJob already fires VEHICLE_UPDATED, so a job payload raises that event
                    // first and JOB_UPDATED second.
                    updateJob(new ClientJob(jjob), mTimestamp);
                    getEventManager().notifyEvent(ActiveJobTrackerEvent.JOB_UPDATED);
                }

                JSONArray jvehicleloc = jactive.optJSONArray("vloc");
                if (jvehicleloc != null) {
                    updateVehicleLocation (new VehicleLocation(jvehicleloc, new FixCoords(0,0)));
                    getEventManager().notifyEvent(ActiveJobTrackerEvent.VEHICLE_UPDATED);
                }


            } else {
                // With no "active" object, the subscriber is dropped only when no target is set;
                // otherwise nothing changes and the stored location stays.
                reset();
            }

            // Applied whether or not "active" was present, using the timestamp just read.
            JSONObject jcjob = json.optJSONObject("cjob");
            if (jcjob != null) {
                mJobTracker.updateJob(jcjob,mTimestamp,true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reset() {
        if (mTargetJobId == 0) {
            mUpdater.removeUpdateSubscriber(mUpdateSubsciber);
        }
    }

    private void updateJob(ClientJob job, long timestamp) {
        mJobTracker.updateJob(job, false, 0, timestamp,true);
        getEventManager().notifyEvent(ActiveJobTrackerEvent.VEHICLE_UPDATED);
    }

    private void updateVehicleLocation(VehicleLocation location) {
        // Example: the stored entry is company 3, vehicle 9. A new 3/9 fix only copies mLocation
        // into the stored object, while a 3/4 fix clears the list and stores the new object.
        if (mVehicleLocations.size() > 0) {
            VehicleLocation vloc = mVehicleLocations.get(0);
            if ((vloc.mCompanyId == location.mCompanyId) && (vloc.mVehicleId == location.mVehicleId)) {
                vloc.mLocation = location.mLocation;
                return;
            } else {
                mVehicleLocations.clear();
            }
        }

        mVehicleLocations.add(location);
    }



    //LiveSource
    @Override
    public VehicleInfoMap.CompanyInfo getCompanyInfo(int company_id) {
        return mAssignedVehicleInfoMap.getCompanyInfo(company_id);
    }

    @Override
    public LiveImageSource getImageSource() {
        return mLiveManager.getImageSource();
    }

    @Override
    public VehicleInfo getVehicleInfo(int company_id, int vehicle_id) {
        return mAssignedVehicleInfoMap.getVehicleInfo(company_id, vehicle_id);
    }

    @Override
    public List<VehicleLocation> getVehicleLocations() {
        // Returns the field itself, so callers see later updates and clears.
        return mVehicleLocations;
    }

    /**
     * Job and vehicle events go through this manager, which is kept apart from the LiveSource
     * event manager below.
     */
    private ActiveJobTrackerEventManager activeJobTrackerEventManager = new ActiveJobTrackerEventManager();

    public ActiveJobTrackerEventManager getEventManager() {
        return activeJobTrackerEventManager;
    }

    private LiveSourceEventManager liveSourceEventManager = new LiveSourceEventManager();

    @Override
    public LiveSourceEventManager getLiveSourceEventManager() {
        return liveSourceEventManager;
    }

    public enum ActiveJobTrackerEvent {
        JOB_UPDATED,
        VEHICLE_UPDATED
    }

    public class ActiveJobTrackerEventManager extends SubjectEventManager<ActiveJobTrackerEvent> {
    }

}
