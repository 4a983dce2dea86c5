/*
 * Tracks a single job offer's state, job id and the replies of the vehicles it was offered to.
 * JobOfferDelta updates are merged in through applyDelta: a new offer id replaces the whole reply
 * list, and the same offer id updates or appends replies by company and vehicle.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferState implements JobOfferDefs {
    /**
     * A new offer starts as STATE_INITIALIZING until a delta or a caller sets it.
     */
    public int mState = STATE_INITIALIZING;
    public int mOfferId = 0;
    public long mJobId = 0;
    public ArrayList<VehicleReply> mReplies = new ArrayList<>();


    public JobOfferState() {
    }

    /**
     * Switching to a different id resets the state and job id but keeps mReplies. Passing the same
     * id does nothing.
     */
    public void setOfferId(int offerid) {
        if (offerid != mOfferId) {
            mState = STATE_INITIALIZING;
            mOfferId = offerid;
            mJobId = 0;
        }
    }

    public boolean isPending() {
        return (mState == STATE_PENDING);
    }


    /**
     * A reply matches on both company and vehicle id. The first match is returned, or null if
     * there is none.
     */
    public VehicleReply getVehicleReply(int companyid, int vehicleid) {

        for (VehicleReply vr : mReplies) {
            if (vehicleid == vr.mVehicleId && companyid == vr.mCompanyId) {
                return vr;
            }
        }
        return null;
    }

    /**
     * The state and job id are always taken from the delta, even when the offer id stays the same.
     */
    public void applyDelta(JobOfferDelta delta) {

        mState = delta.mState;
        mJobId = delta.mJobId;

        if (mOfferId != delta.mOfferId) {
            mOfferId = delta.mOfferId;
            // The delta's list object itself is adopted, so later changes through either object
            // show in both.
            mReplies = delta.mReplies; /* we discard our current list and adopt the one in the delta. */
        } else {
            // The size is taken once before the loop, so replies appended during the loop are not
            // searched. Two delta replies for the same new vehicle are therefore both appended.
            int count = mReplies.size();
            for (VehicleReply r : delta.mReplies) {
                applyReply(r, count);
            }

        }
    }

    /**
     * The new delta gets its own list, but it holds the same VehicleReply objects, so changing a
     * reply through the delta changes this state as well.
     */
    public JobOfferDelta getFullDelta() {
        JobOfferDelta delta = new JobOfferDelta(mOfferId, mJobId, mState);
        for (VehicleReply r : mReplies) {
            delta.mReplies.add(r);
        }
        return delta;
    }

    /**
     * Only the first replies_len entries are checked. A match updates mReply in place, and a reply
     * with no match is added at the end.
     */
    void applyReply(VehicleReply reply, int replies_len) {

        int i = 0;

        for (i = 0; i < replies_len; i++) {
            VehicleReply check = mReplies.get(i);
            if (check.mCompanyId == reply.mCompanyId && check.mVehicleId == reply.mVehicleId) {
                check.mReply = reply.mReply;
                return;
            }
        }
        mReplies.add(reply);
    }

    /**
     * Holds one vehicle's reply code to the offer, with the vehicle keyed by company and vehicle
     * id. It is exchanged as a JSON object with "cid", "vid" and "reply" keys.
     */
    public static class VehicleReply {
        public int mCompanyId = 0;
        public int mVehicleId = 0;
        public int mReply = 0;

        public VehicleReply(int companyid, int vehicleid, int reply) {
            mCompanyId = companyid;
            mVehicleId = vehicleid;
            mReply = reply;
        }

        public void fromJSON(JSONObject json) throws JSONException {
            mCompanyId = json.getInt(JS_COMPANYID);
            mVehicleId = json.getInt(JS_VEHICLEID);
            mReply = json.getInt(JS_REPLY);
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JS_COMPANYID, mCompanyId);
            json.put(JS_VEHICLEID, mVehicleId);
            json.put(JS_REPLY, mReply);
            return json;
        }

        public VehicleReply(JSONObject json) throws JSONException {
            fromJSON(json);
        }

        public static final String JS_COMPANYID = "cid";
        public static final String JS_VEHICLEID = "vid";
        public static final String JS_REPLY = "reply";
    }
}
