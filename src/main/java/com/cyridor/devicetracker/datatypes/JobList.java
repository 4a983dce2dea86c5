/*
 * Holds a vehicle's ordered list of entries together with its current shift and a clearing flag,
 * and converts it to and from a compact JSON object. The entries delegate their own encoding to
 * the JobList$ListEntry subclasses, and the shift times travel in seconds.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobList {
    public int mCompanyId = 0;
    public int mVehicleId = 0;
    /**
     * This is never null after construction, because the public constructor replaces a null
     * argument with an empty shift.
     */
    public DriverShift mCurrentShift = new DriverShift();
    public boolean mIsClearing = false;
    public ArrayList<JobList$ListEntry> mList = new ArrayList<JobList$ListEntry>();


    /**
     * The no-argument constructor is used by copy, which then fills in every field itself.
     */
    protected JobList() {
    }

    public JobList(int companyid, int vehicleid, DriverShift currentShift) {
        mCompanyId = companyid;
        mVehicleId = vehicleid;
        mCurrentShift = currentShift;
        if (mCurrentShift == null) {
            mCurrentShift = new DriverShift();
        }
    }

    /**
     * The shift is duplicated, but the entries are added by reference, so a change to an entry in
     * one list shows in the other. Adding to or removing from either list does not.
     */
    public JobList copy() {
        JobList jl = new JobList();
        jl.mCompanyId = mCompanyId;
        jl.mVehicleId = mVehicleId;
        jl.mCurrentShift = mCurrentShift.copy();
        jl.mIsClearing = mIsClearing;
        for (JobList$ListEntry le : mList) {
            jl.mList.add(le);
        }
        return jl;
    }

    /**
     * Only the first job entry with a matching id is removed, and the call does nothing if none
     * matches.
     */
    public void removeJob(long jobid) {

        JobList$ListEntry le;

        for (int i = 0; i < mList.size(); i++) {
            le = mList.get(i);
            if (le.mType == 1) {
                JobList$JobEntry jbe = (JobList$JobEntry) le;
                if (jbe.mJobId == jobid) {
                    // The break after removal also avoids the index shift that remove causes while
                    // the loop is running.
                    mList.remove(i);
                    break;
                }
            }
        }
    }

    public void removeAway(int awayid) {
        JobList$ListEntry le;

        for (int i = 0; i < mList.size(); i++) {
            le = mList.get(i);
            if (le.mType == 2) {
                JobList$AwayEntry ae = (JobList$AwayEntry) le;
                if (ae.mId == awayid) {
                    mList.remove(i);
                    break;
                }
            }
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray ja = new JSONArray();
        for (JobList$ListEntry le : mList) {
            ja.put(le.toJSON());
        }
        // mCompanyId is neither written here nor read in fromJSON, so it keeps whatever value the
        // receiving object already has.
        json.put("vid", mVehicleId);
        // Integer division truncates to whole seconds, and fromJSON multiplies them back, so 1500
        // ms comes back as 1000 ms.
        json.put("ss", mCurrentShift.mStart / 1000); /* setting shift info */
        json.put("sf", mCurrentShift.mFinish / 1000);
        json.put("sd", mCurrentShift.mDriver);
        // The key is written only when the flag is true. fromJSON reads an absent key as 0, which
        // means false.
        if (mIsClearing) {
            json.put("clr", 1);
        }
        json.put("e", ja);
        return json;
    }

    public void fromJSON(JSONObject json) throws JSONException {

        mVehicleId = json.getInt("vid");
        // The values are written into the existing shift object, so any other holder of that
        // object sees the change.
        mCurrentShift.mStart = json.getLong("ss") * 1000; /* setting shift info */
        mCurrentShift.mFinish = json.getLong("sf") * 1000;
        mCurrentShift.mDriver = json.getLong("sd");
        // optInt returns 0 when the key is missing, so only a non-zero value sets the flag.
        mIsClearing = (json.optInt("clr") != 0);
        JSONArray ja = json.getJSONArray("e");
        // The list is cleared before it is refilled, so a failure part way through the loop leaves
        // it partly filled.
        mList.clear();
        for (int i = 0; i < ja.length(); i++) {
            // Entries with an unknown type are added as null elements.
            mList.add(JobList$ListEntry.createFromJSON(ja.getJSONArray(i)));
        }

    }
}
