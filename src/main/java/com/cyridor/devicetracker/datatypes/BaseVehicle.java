/*
 * Holds a vehicle record as public fields and maps it to and from org.json under snake_case and
 * single-letter keys. Tags are kept as serialised JSON text and parsed back into an object on
 * output, so mTags must always hold valid JSON object text.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVehicle
{

	public int mCompanyId;
	public int mVehicleId;
	/**
	 * Display number; fromJSON falls back to the vehicle id when "num" is absent.
	 */
	public int mNum;
	public int mType;
	public String mCallsign;
	public int mOwnerId;
	/**
	 * JSON object text, not a plain string; the default "{}" keeps toJSON's re-parse from failing.
	 */
	public String mTags;

	public int mActive;
	public int mFlags;

	public static final String JS_COMPANYID = "company_id";
	public static final String JS_VEHICLEID = "vehicle_id";
	public static final String JS_NUM = "num";
	public static final String JS_VEHICLE_TYPE = "vtype";
	public static final String JS_CALLSIGN = "callsign";
	public static final String JS_OWNERID = "owner_id";
	public static final String JS_TAGS = "tags";
	public static final String JS_FLAGS = "f";
	public static final String JS_ACTIVE = "a";
	public static final String JS_TIMESTAMP = "ts";

	public BaseVehicle()
	{

		mCompanyId = 0;
		mVehicleId = 0;
		mNum = 0;
		mType = 0;
		mOwnerId = 0;
		mTags = "{}";
		mCallsign = "";
		mActive = 1;
		mFlags = 0;
	}

	public BaseVehicle( JSONObject json ) throws JSONException
	{
		fromJSON( json );
	}

	public int getNum()
	{
		return mNum;
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		// company_id, vehicle_id, callsign and tags are required; any of them missing throws
		// JSONException.
		mCompanyId = json.getInt( BaseVehicle.JS_COMPANYID );
		mVehicleId = json.getInt( BaseVehicle.JS_VEHICLEID );
		// Fallback example: {"vehicle_id":42} with no "num" gives mNum = 42.
		mNum = json.optInt( BaseVehicle.JS_NUM, mVehicleId );
		mType = json.optInt( BaseVehicle.JS_VEHICLE_TYPE );
		mCallsign = json.getString( BaseVehicle.JS_CALLSIGN );
		mOwnerId = json.optInt( BaseVehicle.JS_OWNERID );
		// Requires "tags" to be a JSON object, which is stored as its compact text.
		mTags = json.getJSONObject( BaseVehicle.JS_TAGS ).toString();
		mFlags = json.optInt( BaseVehicle.JS_FLAGS, 0 );
		// Defaults mirror the no-arg constructor: active 1, flags 0.
		mActive = json.optInt( BaseVehicle.JS_ACTIVE, 1 );

	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( JS_COMPANYID, mCompanyId );
		json.put( JS_VEHICLEID, mVehicleId );
		json.put( JS_NUM, getNum() );
		json.put( JS_VEHICLE_TYPE, mType );
		json.put( JS_CALLSIGN, mCallsign );
		json.put( JS_OWNERID, mOwnerId );
		// Re-parses mTags, so malformed text here throws JSONException.
		json.put( JS_TAGS, new JSONObject( mTags ) );
		json.put( JS_FLAGS, mFlags );
		json.put( JS_ACTIVE, mActive );
		return json;
	}
}
