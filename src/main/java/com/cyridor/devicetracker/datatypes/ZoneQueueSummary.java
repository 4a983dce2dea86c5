/*
 * Carries per-zone queue counts and a wait start time, exchanged as a positional JSON array in
 * fixed order; the last two entries are optional on input and default to 0.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;

public class ZoneQueueSummary {
	public int mZoneId;
	public int mInQueue;
	public int mOffQueue;
	public long mWaitSince;
	public int mCarSoon= 0;
	public int mBusSoon= 0;
	
	public void fromJSONArray(JSONArray jsa) throws JSONException {
		mZoneId= jsa.getInt(0);
		mInQueue= jsa.getInt(1);
		mOffQueue= jsa.getInt(2);
		// The time arrives in seconds and is kept in milliseconds: 1700 becomes 1700000.
		// toJSONArray divides back, dropping any sub-second part.
		mWaitSince= 1000L*jsa.getLong(3);
		mCarSoon= jsa.optInt(4);
		mBusSoon= jsa.optInt(5);
	}
	
	public JSONArray toJSONArray() {
		JSONArray jsa= new JSONArray();
		jsa.put(mZoneId);
		jsa.put(mInQueue);
		jsa.put(mOffQueue);
		jsa.put(mWaitSince/1000L);
		jsa.put(mCarSoon);
		jsa.put(mBusSoon);
		return jsa;
	}

}
