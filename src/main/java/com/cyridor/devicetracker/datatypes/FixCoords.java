/*
 * Stores a longitude and latitude as ints scaled by a million. It converts between these and
 * Coords doubles, and to and from a JSON array of two elements, longitude first.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;

public class FixCoords {

    /**
     * Six decimal places survive the conversion. Both factors are mutable statics, so changing one
     * at run time affects every later conversion.
     */
    public static double CONVERSION_FACTOR = 1000000;
    public static double INV_CONVERSION_FACTOR = 1 / CONVERSION_FACTOR;
    public int mLat = 0;
    public int mLon = 0;

    public FixCoords() {
    }

    /**
     * The arguments are longitude first and then latitude, which is the reverse of the field
     * order.
     */
    public FixCoords(int lon, int lat) {
        mLat = lat;
        mLon = lon;
    }

    public FixCoords(double lon, double lat) {
        set(lon, lat);
    }

    public FixCoords(Coords c) {
        set(c.lon, c.lat);
    }

    public FixCoords(JSONArray json) throws JSONException {
        fromJSON(json);
    }

    public static int toFixed(double coord) {
        // Adding 0.5 before the int cast rounds positive values: 12.3456789 gives 12345678.9 +
        // 0.5, which truncates to 12345679.
        return (int) (coord * CONVERSION_FACTOR + 0.5);

    }

    public static double fromFixed(int fixedcoord) {
        return fixedcoord / CONVERSION_FACTOR;
    }

    public void set(double lon, double lat) {
        mLon = (int) (lon * CONVERSION_FACTOR + 0.5);
        mLat = (int) (lat * CONVERSION_FACTOR + 0.5);
    }

    public Coords toCoords() {
        return new Coords(mLon / CONVERSION_FACTOR, mLat / CONVERSION_FACTOR);
    }

    public void fromJSON(JSONArray json) throws JSONException {
        // Index 0 is longitude and index 1 is latitude, the same order toJSON writes.
        mLon = json.getInt(0);
        mLat = json.getInt(1);
    }

    public JSONArray toJSON() throws JSONException {
        JSONArray json = new JSONArray();
        json.put(0, mLon);
        json.put(1, mLat);
        return json;

    }

    public boolean isValid() {
        // A point with both fields zero counts as unset, so the exact origin reads as invalid.
        return (mLat != 0 || mLon != 0);
    }


}
