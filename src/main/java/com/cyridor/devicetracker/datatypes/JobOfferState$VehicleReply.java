package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vehicle's answer to an offer, identified by company and vehicle id. mReply holds a REPLY_
 * code.
 */
public class JobOfferState$VehicleReply {
    public int mCompanyId = 0;
    public int mVehicleId = 0;
    public int mReply = 0;

    public JobOfferState$VehicleReply(int companyid, int vehicleid, int reply) {
        mCompanyId = companyid;
        mVehicleId = vehicleid;
        mReply = reply;
    }

    /**
     * All three keys are required. getInt throws on a missing key after the earlier fields may
     * already be set.
     */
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

    public JobOfferState$VehicleReply(JSONObject json) throws JSONException {
        fromJSON(json);
    }

    public static final String JS_COMPANYID = "cid";
    public static final String JS_VEHICLEID = "vid";
    public static final String JS_REPLY = "reply";
}
