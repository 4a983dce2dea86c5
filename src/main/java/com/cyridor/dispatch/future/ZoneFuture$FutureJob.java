/*
 * Holds one scheduled job and converts it to and from a positional JSON array of id, assign time,
 * passengers, vehicle type and an optional extras object.
 */
package com.cyridor.dispatch.future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFuture$FutureJob 
{
	public long mJobId;
	public long mAssignsWhen;
	public int  mPassengers;
	public int  mVehicleType;
	public ZoneFuture$FutureJobExtra mExtra;
	
	public ZoneFuture$FutureJob(long jobId, long assignsWhen, int passengers, int vehicletype, ZoneFuture$FutureJobExtra extra) {
		this.mJobId = jobId;
		this.mAssignsWhen = assignsWhen;
		this.mPassengers = passengers;
		this.mVehicleType = vehicletype;
		this.mExtra = extra;
	}

	public ZoneFuture$FutureJob(JSONArray json) throws JSONException {
		fromJSONArray(json);
	}

	public void fromJSONArray(JSONArray json) throws JSONException {
		this.mJobId = json.getLong(0);
		// The array stores seconds but the field holds milliseconds, and toJSONArray divides back.
		this.mAssignsWhen = 1000 * json.getLong(1);
		this.mPassengers = json.getInt(2);
		this.mVehicleType = json.optInt(3);

		JSONObject extra = json.optJSONObject(4);

		// mExtra is never null after parsing, even without index 4, and ZoneFuture's counters read
		// it without a check.
		this.mExtra = new ZoneFuture$FutureJobExtra(extra);
	}

	public JSONArray toJSONArray() throws JSONException {
		JSONArray json = new JSONArray();
		json.put(mJobId);
		json.put(mAssignsWhen/1000);
		json.put(mPassengers);
		json.put(mVehicleType);
		// Index 4 is written only when the extras carry a value.
		if(mExtra.isRelevant()) {
			json.put(mExtra.toJSON());
		}

		return json;
	}
}
