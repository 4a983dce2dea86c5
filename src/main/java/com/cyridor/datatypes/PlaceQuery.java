/*
 * Describes a place search as a location and a tag string, converted to and from JSON under
 * "location" and "tags".
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceQuery {
	static public String JS_LOCATION = "location";
	static public String JS_TAGS = "tags";

	public Coords mLocation = new Coords(0, 0);
	public String mTags = "";

	public PlaceQuery() {

	}

	public PlaceQuery(Coords location, String tags) {
		// The caller's Coords instance is stored itself, so a later fromJSON on this query calls
		// fromJSON on that same instance.
		mLocation = location;
		mTags = tags;
	}

	public PlaceQuery(JSONObject jsonObject) {
		fromJSON(jsonObject);
	}

	public void fromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			mLocation.fromJSON(jsonObject.optJSONObject(JS_LOCATION));
			// A missing tags key gives "".
			mTags = jsonObject.optString(JS_TAGS, "");
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JS_LOCATION, mLocation.toJSON());
			jsonObject.put(JS_TAGS, mTags);
		} catch (JSONException e) {
			System.out.println("JSONException: " + e.toString());
		}

		return jsonObject;
	}
}
