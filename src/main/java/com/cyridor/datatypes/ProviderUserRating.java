/*
 * Holds one user's rating of a provider and its JSON form: service and value scores, the user's id
 * and digest, and a timestamp. fromJSON reads exactly the seven keys that toJSONObject writes.
 */
package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderUserRating 
{
	public static final String	JS_ID			= "id";
	public static final String	JS_PROVIDERID	= "providerid";
	public static final String	JS_USERID		= "userid";
	public static final String	JS_USERDIGEST	= "udigest";
	public static final String	JS_SERVICE		= "service";
	public static final String	JS_VALUE 		= "value";
	public static final String	JS_TIMESTAMP 	= "timestamp";
	public static final String	JS_COMMENT 		= "comment";

	
	public long		mId 			= 0;					
	public long		mProviderId 	= 0;	
	public long		mProviderIndex 	= 0;	
	public long		mUserId 		= 0;					
	public String 	mUserDigest 	= "";
	/**
	 * Both scores start at 0.5 until they are set or read from JSON.
	 */
	public float	mService		= 0.5f;
	public float	mValue			= 0.5f;
	public long		mTimestamp 		= 0;
	public String 	mComment 		= "";
	
	
	public ProviderUserRating() 
	{
		
	}
	public void fromJSON(JSONObject jobj) {
		
		// A null object leaves every field unchanged. A missing service or value reads as NaN, the
		// optDouble default, not 0.5.
		if (jobj != null) {
    		mId				= jobj.optLong(JS_ID);
    		mProviderId		= jobj.optLong(JS_PROVIDERID);
    		mUserId			= jobj.optLong(JS_USERID);
    		mUserDigest		= jobj.optString(JS_USERDIGEST);
    		mService		= (float)jobj.optDouble(JS_SERVICE);
    		mValue		= (float)jobj.optDouble(JS_VALUE);
    		mTimestamp		= jobj.optLong(JS_TIMESTAMP);
		}
  	}
	
  	public JSONObject toJSONObject() {
		JSONObject  jobj = new JSONObject();

		try {
    		jobj.put(JS_ID, mId);
    		jobj.put(JS_PROVIDERID, mProviderId);
    		jobj.put(JS_USERID, mUserId);
    		jobj.put(JS_USERDIGEST, mUserDigest);
    		jobj.put(JS_SERVICE, mService);
    		jobj.put(JS_VALUE, mValue);	   
    		jobj.put(JS_TIMESTAMP, mTimestamp);		    		
    	} catch (JSONException je) {
    	}
	    return jobj;
	}
 	
}
