/*
 * Holds a suggested place: id, name, coordinates as flat "lat" and "lon" keys rather than a nested
 * location, tags, and a count of places. It converts to and from JSON.
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSuggestion {
	public final static String JS_ID = "id";
	public final static String JS_NAME = "name";
	public final static String JS_LAT = "lat";
	public final static String JS_LON = "lon";
	public final static String JS_TAGS = "tags";
	public final static String JS_PLACES = "places";

	public long mId = 0;
	public String mName = "";
	public Coords mLocation = new Coords();
	public String mTags = "";
	public int mPlaces = 0;

	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		try {
			o.put(JS_ID, mId);
			o.put(JS_NAME, mName);
			// org.json rejects a NaN double, so a NaN coordinate makes put throw. The exception is
			// printed, and the keys after it are not written.
			o.put(JS_LAT, mLocation.lat);
			o.put(JS_LON, mLocation.lon);
			o.put(JS_TAGS, mTags);
			o.put(JS_PLACES, mPlaces);
		} catch (JSONException e) {
			System.out.println("JSONException: " + e.toString());
		}

		return o;
	}

	public void fromJSON(JSONObject jsonObject) {
		// jsonObject must be non-null here, unlike the other fromJSON methods in this package.
		mId = jsonObject.optLong(JS_ID, 0);
		mName = jsonObject.optString(JS_NAME);
		// optDouble yields NaN when a coordinate is missing or not numeric.
		mLocation.lat = jsonObject.optDouble(JS_LAT);
		mLocation.lon = jsonObject.optDouble(JS_LON);
		mTags = jsonObject.optString(JS_TAGS);
		// A missing or non-numeric count yields 0.
		mPlaces = jsonObject.optInt(JS_PLACES);
	}

}
