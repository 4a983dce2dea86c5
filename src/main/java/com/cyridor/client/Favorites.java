/*
 * Holds a list of Location objects and converts it to and from a JSONObject whose "locs" array
 * holds one object per location.
 */
package com.cyridor.client;

import com.cyridor.devicetracker.datatypes.JSONAble;
import com.cyridor.geo.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites implements JSONAble{
    public static final String JS_LOCATIONS = "locs";
    public ArrayList<Location> mLocations = new ArrayList<Location>();

    @Override
    public void fromJSON(JSONObject json) throws JSONException {
        // org.json throws JSONException when "locs" is missing or is not an array, so the previous
        // list is kept in that case.
        JSONArray array = json.getJSONArray(JS_LOCATIONS);
        if(array!=null) {

            // The existing entries are replaced only once an array is found; elements that are not
            // JSON objects are skipped, so the list can end up shorter than the array.
            mLocations.clear();
            for(int i=0; i<array.length(); i++) {
                JSONObject locObj = array.optJSONObject(i);
                if(locObj!=null) {
                    Location loc = new Location();
                    loc.fromJSON(locObj);
                    mLocations.add(loc);
                }
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        for(Location loc : mLocations) {
            arr.put(loc.toJSON());
        }
        // An empty list is still written as an empty "locs" array, which fromJSON reads back as an
        // empty list.
        obj.put (JS_LOCATIONS,arr);
        return obj;
    }
}
