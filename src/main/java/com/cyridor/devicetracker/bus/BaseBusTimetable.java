package com.cyridor.devicetracker.bus;

import com.cyridor.devicetracker.datatypes.JSONAble;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validity range of a timetable; mStart and mEnd are dates as yyyymmdd, both inclusive.
 */
public class BaseBusTimetable implements JSONAble
{
	public static final String JS_START="start";
	public static final String JS_END="end";

	/**
	 * Both stay 0 until fromJSON sets them.
	 */
	public int mStart=0;
	public int mEnd=0;

	@Override
	public void fromJSON(JSONObject aJSO) throws JSONException
	{
		// Both keys are required. getInt throws JSONException if either is missing or not a
		// number.
		mStart=aJSO.getInt(JS_START);
		mEnd=aJSO.getInt(JS_END);
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject vJSO=new JSONObject();
		// As yyyymmdd ints, dates compare in calendar order with plain < and >.
		vJSO.put(JS_START, mStart);
		vJSO.put(JS_END, mEnd);
		return vJSO;
	}
}
