/*
 * Carries a query for existing jobs: the requesting user's id and digest, a pickup position with
 * its fix type, accuracy and location type, an optional destination, and a proximity value. It is
 * built either from two RidePoint objects or from a JSONObject. toJSONObject writes back the same
 * JS_ keys that fromJSON reads.
 */
package com.cyridor.datatypes;

import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistingJobsQuery {
	static public String JS_ID = "id";
	static public String JS_USERID = "userid";
	static public String JS_FIXTYPE = "fixtype";
	static public String JS_LOCATION = "location";
	static public String JS_TOLOCATION = "tolocation";
	
	static public String JS_FROMTYPE = "fromtype";
	static public String JS_TOTYPE = "totype";
	static public String JS_ACCURACY = "accuracy";
	static public String JS_PROVIDERS = "providers";
	static public String JS_TIMESTAMP = "timestamp";
	static public String JS_USERDIGEST = "digest";
	static public String JS_PROXIMITY = "prx";

	public long id = 0;
	public long userId = 0;
	/**
	 * -1 marks an unknown fix or location type, both here and when the JSON lacks the key.
	 */
	public int fixtype = -1;
	
	public int fromType = -1;
	public int toType = -1;
	public Coords location = new Coords(0, 0);
	
	public Coords toLocation = new Coords(0, 0);
	
	public float accuracy = 0;
	public int providers = 0;
	public long timestamp = 0;
	public String userDigest = "";
	public float mProximity;

	public ExistingJobsQuery() {

	}

	/**
	 * from is dereferenced without checks, so it needs a location and a geo point. id, providers
	 * and timestamp stay 0 on this path.
	 */
	public ExistingJobsQuery(long userId, String userDigest, RidePoint from, RidePoint to, float proximity) {
		this.userId = userId;
		this.userDigest = userDigest;
		location = from.getLocation().getGeoPoint().getCoords();
		fixtype = from.getLocation().getGeoPoint().getFixType();
		accuracy = from.getLocation().getGeoPoint().getAccuracy();
		fromType = from.getLocation().getType();
		mProximity = proximity;
		
		// The destination is copied only when it is present and its coordinates are valid.
		// Otherwise toLocation stays (0,0) and toType stays -1.
		if (to != null) {
			if (to.getLocation() != null) {
				if (to.getLocation().getGeoPoint().getCoords().isValid()) {
					toLocation = to.getLocation().getGeoPoint().getCoords();
					toType = to.getLocation().getType();
				}
			}
		}
	}

	public ExistingJobsQuery(JSONObject jsonObject) {
		fromJSON(jsonObject);
	}

	public void fromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			id = jsonObject.optLong(JS_ID, 0);
			userId = jsonObject.optLong(JS_USERID, 0);
			fixtype = jsonObject.optInt(JS_FIXTYPE, -1);
			
			fromType = jsonObject.optInt(JS_FROMTYPE, -1);
			toType = jsonObject.optInt(JS_TOTYPE, -1);
			
			// The existing Coords instances are filled in place; null is passed when the key is
			// absent.
			location.fromJSON(jsonObject.optJSONObject(JS_LOCATION));
			toLocation.fromJSON(jsonObject.optJSONObject(JS_TOLOCATION));
			
			accuracy = (float) jsonObject.optDouble(JS_ACCURACY, 0.0);
			providers = jsonObject.optInt(JS_PROVIDERS, 0);
			timestamp = jsonObject.optLong(JS_TIMESTAMP, 0);
			userDigest = jsonObject.optString(JS_USERDIGEST, "");
			mProximity = (float) jsonObject.optDouble(JS_PROXIMITY, 0);

		}
	}

	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JS_ID, id);
			jsonObject.put(JS_USERID, userId);
			jsonObject.put(JS_FIXTYPE, fixtype);
			
			jsonObject.put(JS_FROMTYPE, fromType);
			jsonObject.put(JS_TOTYPE, toType);
			
			jsonObject.put(JS_LOCATION, location.toJSON());
			jsonObject.put(JS_TOLOCATION, toLocation.toJSON());
			
			jsonObject.put(JS_ACCURACY, accuracy);
			jsonObject.put(JS_PROVIDERS, providers);
			jsonObject.put(JS_TIMESTAMP, timestamp);
			jsonObject.put(JS_USERDIGEST, userDigest);
			// Proximity is sent truncated to an int, so 2.7 is written as 2 and read back as 2.0.
			jsonObject.put(JS_PROXIMITY, (int) mProximity);
		} catch (JSONException e) {
			// A put failure is only printed, and the object is returned with the keys written so
			// far.
			System.out.println("JSONException: " + e.toString());
		}

		return jsonObject;
	}
}
