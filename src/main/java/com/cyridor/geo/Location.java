/*
 * A named place stored as FixCoords, converted to and from a JSON object with a name string and a
 * coords array.
 */
package com.cyridor.geo;

import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.JSONAble;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location implements JSONAble{
	public static final String JS_NAME = "name";
	public static final String JS_COORDS = "coords";
	public String mName;
	public FixCoords mCoords = new FixCoords();
	@Override
	public void fromJSON(JSONObject js) throws JSONException {
		// A missing name throws JSONException, while a missing or non-array coords entry leaves
		// mCoords as it was.
		mName = js.getString(JS_NAME);
		JSONArray ja = js.optJSONArray(JS_COORDS);
		if (ja != null) {
			mCoords.fromJSON(ja);
		}
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JS_NAME, mName);
		json.put(JS_COORDS, mCoords.toJSON());
		return json;
	}
}
