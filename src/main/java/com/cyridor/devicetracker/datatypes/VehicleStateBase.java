/*
 * Holds a vehicle id and one of the STATUS_ codes and writes them to a JSON object under the keys
 * "vid" and "status".
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleStateBase {
	public static final String JS_VEHICLEID = "vid";
	public static final String JS_STATUS = "status";
	
	public static final int STATUS_NONE= 0;
	public static final int STATUS_AVAILABLE= 1;
	public static final int STATUS_BUSY= 2;
	public static final int STATUS_AWAY= 3;

	/**
	 * Set to 4, one past STATUS_AWAY, so this extended code does not collide with the base status
	 * codes.
	 */
	public static final int EXT_STATUS_CLEARING = STATUS_AWAY+1;
	
	public int mVehicleId= 0;
	public int mStatus= STATUS_NONE;
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jso= new JSONObject();
		jso.put(JS_VEHICLEID, mVehicleId);
		jso.put(JS_STATUS, mStatus);
		return jso;
	}

}
