/*
 * Carries one ride rating (ids, user digest, two scores, fare, distance, times and timestamps) as
 * public fields and converts it to and from org.json objects. fromJSON and toJSONObject use the
 * same JS_ key constants, so an object written by one can be read back by the other.
 */
package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class RideRating {
	public static String JS_ID="id";
	public static String JS_PROVIDERID="providerid";
	public static String JS_CALLID="callid";
	public static String JS_USERID="userid";
	public static String JS_USERDIGEST="digest";
	public static String JS_SERVICE="service";
	public static String JS_VALUE="value";
	public static String JS_FARE="fare";
	public static String JS_FARECURRENCY="currency";
	public static String JS_DISTANCE="distance";
	public static String JS_DURATION="duration";
	public static String JS_WAITTIME="wait";
	public static String JS_LATETIME="late";
	
	public static String JS_TIMESTAMP="timestamp";
	public static String JS_LOCALTIMESTAMP="localtime";
	
	public long mId=0;
	public long mProviderId=0;
	public long mCallId=0;
	public long mUserId=0;
	public String mUserDigest="";
	
	public float mService=0.5f;
	public float mValue=0.5f;
	
	public float mFare=0;
	public String mFareCurrency="";
	public float mDistance=0;
	public int mDuration=0;
	public int mLateTime=0;
	public int mWaitTime=0;
	
	public long mTimestamp=0;
	public long mLocalTimestamp=0;
	
	/**
	 * A null object leaves the rating untouched; otherwise every field is replaced, and missing
	 * keys give 0 for the other numbers and an empty string for text instead of keeping the
	 * previous value.
	 */
	public void fromJSON(JSONObject json)
	{
		if(json==null)
		{
			return;
		}
		
		mId=json.optLong(JS_ID);
		
		mProviderId=json.optLong(JS_PROVIDERID);
		
		mCallId=json.optLong(JS_CALLID);
		
		mUserId=json.optLong(JS_USERID);
		
		mUserDigest=json.optString(JS_USERDIGEST);
		
		// A missing or non-numeric key falls back to the 0.5 default for the ratings and 0 for
		// fare and distance.
		mService=(float)json.optDouble(JS_SERVICE, 0.5);
		mValue=(float)json.optDouble(JS_VALUE, 0.5);
		
		
		mFare=(float)json.optDouble(JS_FARE, 0);
		mFareCurrency=json.optString(JS_FARECURRENCY);
		mDistance=(float)json.optDouble(JS_DISTANCE, 0);
		mDuration=json.optInt(JS_DURATION);
		mLateTime=json.optInt(JS_LATETIME);
		mWaitTime=json.optInt(JS_WAITTIME);
		
		mTimestamp=json.optLong(JS_TIMESTAMP);
		mLocalTimestamp=json.optLong(JS_LOCALTIMESTAMP);
	}
	
	/**
	 * Returns a new object holding each field under the key fromJSON reads it from.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject objectJO;
		
		objectJO = new JSONObject();;
		try {
			objectJO.put(JS_ID, mId);
			objectJO.put(JS_PROVIDERID, mProviderId);
			objectJO.put(JS_CALLID, mCallId);
			objectJO.put(JS_USERID, mUserId);
			objectJO.put(JS_USERDIGEST, mUserDigest);
			objectJO.put(JS_SERVICE, mService);
			objectJO.put(JS_VALUE, mValue);
			
			objectJO.put(JS_FARE, mFare);
			objectJO.put(JS_FARECURRENCY, mFareCurrency);
			objectJO.put(JS_DISTANCE, mDistance);
			objectJO.put(JS_DURATION, mDuration);
			objectJO.put(JS_LATETIME, mLateTime);
			objectJO.put(JS_WAITTIME, mWaitTime);
			
			objectJO.put(JS_TIMESTAMP, mTimestamp);
			objectJO.put(JS_LOCALTIMESTAMP, mLocalTimestamp);
			

		} 
		catch (JSONException e) 
		{
			// The error is only printed, and the object, possibly without the later keys, is still
			// returned, so callers never get null here.
			System.out.println("JSONException: "+e.toString());
		}
		
		
		return objectJO;
	}

}
