/*
 * Holds per-job details (bag and passenger counts and an optional provider) with JSON conversion.
 * toJSON always writes passengers and bags but omits the provider id when it is 0 and the name
 * when it is null. fromJSON requires passengers and bags and takes the provider fields optionally.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class JobTags {
    public static final String JS_BAGS = "bags";
    public static final String JS_PASSENGERS = "passengers";
    public static final String JS_PROVIDERID = "pid";
    public static final String JS_PROVIDERNAME = "pname";
    public int mBags = 0;
    public int mPassengers = 1;
    public int mProviderId = 0;
    public String mProviderName = null;

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JS_PASSENGERS, this.mPassengers);
        obj.put(JS_BAGS, this.mBags);
        if (this.mProviderId != 0) {
            obj.put(JS_PROVIDERID, this.mProviderId);
        }
        if (this.mProviderName != null) {
            obj.put(JS_PROVIDERNAME, this.mProviderName);
        }
        return obj;
    }

    /**
     * With org.json, a missing provider id reads as 0 and a missing name reads as an empty string
     * rather than null.
     */
    public void fromJSON(JSONObject obj) throws JSONException {
        this.mPassengers = obj.getInt(JS_PASSENGERS);
        this.mBags = obj.getInt(JS_BAGS);
        this.mProviderId = obj.optInt(JS_PROVIDERID);
        this.mProviderName = obj.optString(JS_PROVIDERNAME);
    }
}
