/*
 * Carries an offer's id, state, optional job id and a list of vehicle replies, and converts them
 * to and from JSON. JobOfferState applies it to change its own state and builds one from itself in
 * getFullDelta.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferDelta extends JobOfferState {
    /**
     * The reply list starts empty, and callers add to it afterwards.
     */
    public JobOfferDelta(int offerid, long jobid, int state) {
        mOfferId = offerid;
        mJobId = jobid;
        mState = state;
    }

    public JobOfferDelta(JSONObject json) throws JSONException {
        fromJSON(json);
    }

    public void fromJSON(JSONObject json) throws JSONException {
        mOfferId = json.getInt(JS_OFFERID);
        mState = json.getInt(JS_STATE);
        // optLong reads a missing "jid" as 0, which matches toJSON leaving the key out when the id
        // is 0.
        mJobId = json.optLong(JS_JOBID);

        // The replies are appended to mReplies without clearing it first, so a second call on the
        // same object adds to the earlier entries.
        JSONArray ja = json.getJSONArray(JS_REPLIES);
        for (int i = 0; i < ja.length(); i++) {
            mReplies.add(new JobOfferState.VehicleReply(ja.getJSONObject(i)));
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JS_OFFERID, mOfferId);
        json.put(JS_STATE, mState);
        // A job id of 0 is left out, so JSON without "jid" means no job.
        if (mJobId != 0) {
            json.put(JS_JOBID, mJobId);
        }
        JSONArray ja = new JSONArray();
        for (JobOfferState.VehicleReply vr : mReplies) {
            ja.put(vr.toJSON());
        }
        json.put(JS_REPLIES, ja);
        return json;
    }

    public static final String JS_OFFERID = "offerid";
    public static final String JS_STATE = "state";
    public static final String JS_JOBID = "jid";
    public static final String JS_REPLIES = "replies";


}
