/*
 * Pairs a minimum and a maximum FixCoords as a box, and converts it to and from a JSON object
 * whose "min" and "max" keys each hold a [lon, lat] integer array.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/*
Holds two FixCoords together
 */
public class FixBounds {
    public FixCoords mMin = new FixCoords();
    public FixCoords mMax = new FixCoords();


    public FixBounds() {
    }

    public FixBounds(JSONObject json) throws JSONException {
        fromJSON(json);
    }

    /**
     * The two existing points are overwritten in place. If "max" is missing, mMin has already been
     * updated when the exception is thrown.
     */
    public void fromJSON(JSONObject json) throws JSONException {
        mMin.fromJSON(json.getJSONArray(JS_MIN));
        mMax.fromJSON(json.getJSONArray(JS_MAX));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(JS_MIN, mMin.toJSON());
        json.put(JS_MAX, mMax.toJSON());

        return json;
    }

    public static final String JS_MIN = "min";
    public static final String JS_MAX = "max";
}
