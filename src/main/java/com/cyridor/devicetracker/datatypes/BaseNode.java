/*
 * Models a named point with coordinates, category, zone, flags and free-form tag JSON, converted
 * to and from org.json objects. fromJSON requires cid, name and coords and throws JSONException
 * when any of them is missing, while the other keys default. Tags are stored as a string and
 * parsed again on each toJSON call.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNode {
	public static int TYPE_POI= 1;
	
	public static int FLAG_CUSTOM_ZONEID = (1 << 8);
	
	// Fields
	public long mId;
	public int mCompanyId;

	public String mName;
	public String mNum;

	public FixCoords mCoords;
	public int mCategory;
	
	public int mZoneId;

	public String mTags;
	public int mFlags;

	// JS
	public static final String JS_ID = "id";
	public static final String JS_COMPANYID = "cid";

	public static final String JS_NUM = "num";
	public static final String JS_NAME = "name";
	public static final String JS_CATEGORY = "cat";
	public static final String JS_ZONEID = "zid";
	
	public static final String JS_COORDS = "coords";

	public static final String JS_TAGS = "tags";
	public static final String JS_TIMESTAMP = "ts";
	
	public static final String JS_FLAGS = "flags";

	/**
	 * mNum is left null here, and toJSON's putOpt then leaves num out.
	 */
	public BaseNode() {
		// Fields
		mId = 0;
		mCompanyId = 0;
		mName = "";
		mCoords = null;
		mCategory = 0;
		mZoneId = 0;
		mTags = "{}";
		mFlags = 0;
	}

	public BaseNode(JSONObject json) throws JSONException {
		fromJSON(json);
	}

	public void fromJSON(JSONObject json) throws JSONException {
		mId = (json.optLong(JS_ID));
		mCompanyId = (json.getInt(JS_COMPANYID));
		mName = json.getString(JS_NAME);
		mNum = json.optString(JS_NUM);
		mCoords = new FixCoords(json.getJSONArray(JS_COORDS));
		mZoneId = json.optInt(JS_ZONEID);
		mCategory = json.optInt(JS_CATEGORY);
		mFlags = json.optInt(JS_FLAGS);
		JSONObject tags = json.optJSONObject(JS_TAGS);
		mTags = tags != null ? tags.toString() : "{}";
		
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JS_ID, mId);
		json.put(JS_COMPANYID, mCompanyId);
		json.put(JS_NAME, mName);
		json.putOpt(JS_NUM, mNum);
		// mCoords must be set, and mTags must parse as a JSON object, or this method throws.
		json.put(JS_COORDS, mCoords.toJSON());
		json.put(JS_FLAGS,mFlags);
		json.put(JS_ZONEID, mZoneId);
		json.put(JS_CATEGORY, mCategory);
		json.put(JS_TAGS, new JSONObject(mTags));
		return json;
	}
}
