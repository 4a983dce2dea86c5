/*
 * Holds eight flags that hide parts of an offered job. They are exchanged as 0 or 1 ints in JSON,
 * and any non-zero value is read as true.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferOptions implements JSONAble {
    public static final String JS_HIDE_PICKUP = "hide_from";
    public static final String JS_HIDE_DROPOFF = "hide_to";
    public static final String JS_HIDE_PICKUP_ZONE = "hide_from_zone";
    public static final String JS_HIDE_DROPOFF_ZONE = "hide_to_zone";
    public static final String JS_HIDE_PASSENGER = "hide_passenger";
    public static final String JS_HIDE_EXTRA_INFO = "hide_extra_info";
    public static final String JS_HIDE_FARE = "hide_fare";
    public static final String JS_HIDE_JOBINFO_ON_TIMEOUT = "hide_jobinfo_on_timeout";
    public boolean mHidePickupAddress = false;
    public boolean mHidePickupZone = false;
    public boolean mHideDropoffAddress = false;
    public boolean mHideDropoffZone = false;
    public boolean mHidePassenger = false;
    public boolean mHideExtraInfo = false;
    public boolean mHideFare = false;
    public boolean mHideJobinfoOnTimeout = false;

    @Override
    public void fromJSON(JSONObject json) {

        // The default here is the current value, so a missing key keeps the pickup and dropoff
        // address flags as they were.
        mHidePickupAddress = json.optInt(JS_HIDE_PICKUP, mHidePickupAddress ? 1 : 0) != 0;
        mHideDropoffAddress = json.optInt(JS_HIDE_DROPOFF, mHideDropoffAddress ? 1 : 0) != 0;
        // These flags default to 0 instead, so a missing key clears them no matter what they held
        // before.
        mHidePickupZone = json.optInt(JS_HIDE_PICKUP_ZONE, 0) != 0;
        mHideDropoffZone = json.optInt(JS_HIDE_DROPOFF_ZONE, 0) != 0;
        mHidePassenger = json.optInt(JS_HIDE_PASSENGER, 0) != 0;
        mHideExtraInfo = json.optInt(JS_HIDE_EXTRA_INFO, 0) != 0;
        // A missing hide_fare key defaults to 1, so the fare is hidden unless the JSON sends 0.
        mHideFare = json.optInt(JS_HIDE_FARE, 1) != 0;
        mHideJobinfoOnTimeout = json.optInt(JS_HIDE_JOBINFO_ON_TIMEOUT, 0) != 0;

    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        // Every key is always written, so feeding this output back through fromJSON restores all
        // eight flags exactly, whatever the defaults are.
        json.put(JS_HIDE_PICKUP, mHidePickupAddress ? 1 : 0);
        json.put(JS_HIDE_DROPOFF, mHideDropoffAddress ? 1 : 0);
        json.put(JS_HIDE_PICKUP_ZONE, mHidePickupZone ? 1 : 0);
        json.put(JS_HIDE_DROPOFF_ZONE, mHideDropoffZone ? 1 : 0);
        json.put(JS_HIDE_PASSENGER, mHidePassenger ? 1 : 0);
        json.put(JS_HIDE_EXTRA_INFO, mHideExtraInfo ? 1 : 0);
        json.put(JS_HIDE_FARE, mHideFare ? 1 : 0);
        json.put(JS_HIDE_JOBINFO_ON_TIMEOUT, mHideJobinfoOnTimeout ? 1 : 0);

        return json;
    }
}
