/*
 * Holds one alarm raised by a user for a vehicle, with its location, address, state and times, and
 * converts it to and from a JSON object using the short keys declared as constants. fromJSON and
 * toJSON use the same keys, so an alarm written by toJSON can be read back by the JSON
 * constructor.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm
{
	public static final int STATE_OPEN=1;
	public static final int STATE_CLOSED=2;

	public int mUserId;
	public int mVehicleId;
	public int mState;
	public String mUserName;
	public FixCoords mLocation;
	public String mAddress;
	public int mCreated;
	public long mTimestamp;
	
	public long mId;
	
	public static final String JS_ID="id";
	public static final String JS_USERID="uid";
	public static final String JS_VEHICLEID="vid";
	public static final String JS_STATE="s";
	public static final String JS_USERNAME="uname";
	public static final String JS_LOCATION="loc";
	public static final String JS_ADDRESS="addr";
	public static final String JS_CREATED="cr";
	public static final String JS_TIMESTAMP="ts";

	/**
	 * Leaves mVehicleId, mState and mCreated at 0, and a state of 0 is neither STATE_OPEN nor
	 * STATE_CLOSED.
	 */
	public Alarm(long aId,int aUserId,String aUserName,FixCoords aLocation,String aAddress,long aTimestamp)
	{
		mId=aId;
		mUserId=aUserId;
		mUserName=aUserName;
		mLocation=aLocation;
		mAddress=aAddress;
		mTimestamp=aTimestamp;
	}
	
	public Alarm(JSONObject aJSO) throws JSONException
	{
		fromJSON(aJSO);
	}
	
	public void fromJSON(JSONObject aJSO) throws JSONException
	{
		// Id, created and timestamp are optional and read as 0 when missing. The other keys are
		// required and throw JSONException when absent, and the location is given as a JSON array.
		mId=aJSO.optLong(JS_ID);
		mUserId=aJSO.getInt(JS_USERID);
		mVehicleId=aJSO.getInt(JS_VEHICLEID);
		mState=aJSO.getInt(JS_STATE);
		mUserName=aJSO.getString(JS_USERNAME);
		mLocation=new FixCoords(aJSO.getJSONArray(JS_LOCATION));
		mAddress=aJSO.getString(JS_ADDRESS);
		mCreated=aJSO.optInt(JS_CREATED);
		mTimestamp=aJSO.optLong(JS_TIMESTAMP);
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject vJSO=new JSONObject();
		vJSO.put(JS_ID,mId);
		vJSO.put(JS_USERID,mUserId);
		vJSO.put(JS_VEHICLEID,mVehicleId);
		vJSO.put(JS_STATE, mState);
		vJSO.put(JS_USERNAME,mUserName);
		vJSO.put(JS_LOCATION, mLocation.toJSON());
		vJSO.put(JS_ADDRESS,mAddress);
		vJSO.put(JS_CREATED,mCreated);
		vJSO.put(JS_TIMESTAMP,mTimestamp);
		return vJSO;
	}

}
