/*
 * Holds a shift's id, name and time bounds, kept in milliseconds but exchanged in JSON as minutes;
 * toDriverShift copies the id, start and end into a DriverShift.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShiftInfo {
	public int mShiftId;
	/**
	 * Neither JSON method reads or writes this field.
	 */
	public int mTraceId;
	public long mStart;
	public long mEnd;
	public long mLatestEnd;
	public String mName;

	public static final String JS_ID ="id";
	public static final String JS_START ="s";
	public static final String JS_END ="e";
	public static final String JS_LATEST_END ="le";
	public static final String JS_NAME ="n";
	
	public BaseShiftInfo() {
		mShiftId = 0;
		mTraceId =0;
		mStart = 0;
		mEnd = 0;
		mLatestEnd = 0;
		mName = "";
	}

	public void fromJSON(JSONObject json) throws JSONException {
		mShiftId= json.getInt(JS_ID);
		// Minutes become milliseconds; for example, s = 90 gives 5,400,000 ms. Missing times
		// default to 0.
		mStart= 60000l*json.optLong(JS_START);
		mEnd= 60000l*json.optLong(JS_END);
		mLatestEnd = 60000l*json.optLong(JS_LATEST_END);
		mName = json.getString(JS_NAME);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JS_ID, mShiftId);
		json.put(JS_NAME,mName);
		// Integer division drops any part of a minute.
		json.put(JS_START, mStart/60000l);
		json.put(JS_END, mEnd/60000l);
		json.put(JS_LATEST_END, mLatestEnd/60000l);
		return json;
	}
	
	/**
	 * mEnd becomes the DriverShift's finish time; mTraceId, mLatestEnd and mName are not carried
	 * over.
	 */
	public DriverShift toDriverShift(long driver) {
		DriverShift ds = new DriverShift();
		ds.mDriver = driver;
		ds.mStart = mStart;
		ds.mFinish = mEnd;
		ds.mShiftId = mShiftId;
		return ds;
	}
}
