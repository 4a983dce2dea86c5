/*
 * Carries one call made to a provider as a plain JSON record: the caller's id and digest, pickup
 * and drop-off coordinates with their types, and timestamps. fromJSON and toJSONObject use the
 * same thirteen keys, so an object written by one reads back through the other. The JSONObject
 * constructor simply runs fromJSON.
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderCall
{
	/**
	 * The key names are not final, so changing one here alters both reading and writing.
	 */
	public static String  JS_ID					= "id";
	public static String  JS_PROVIDERID			= "providerid";
	public static String  JS_USERID				= "userid";
	public static String  JS_USERDIGEST			= "token";
	public static String  JS_FROMLOCATION			= "location";
	public static String  JS_FROMTYPE				= "fromtype";	
	public static String  JS_TOLOCATION			= "tolocation";
	public static String  JS_TOTYPE				= "totype";
	public static String  JS_LISTINDEX			= "index";	
	public static String  JS_CALLTYPE 			= "calltype";
	public static String  JS_TIMESTAMP			= "timestamp";
	public static String  JS_LOCALTIMESTAMP		= "localtimestamp";		
	public static String  JS_HISTORY				= "store";	

	/*
	 *  Contents
	 */
	public long			id				= 0;
	public long			providerId		= 0;
	public long			userId			= 0;
	public String		userDigest		= "";
	public Coords		fromLocation 	= new Coords(0,0);
	/**
	 * -1 marks a type, index or call type that has not been set; fromJSON uses the same -1 when a
	 * key is missing.
	 */
	public int			fromType		= -1;
	public Coords		toLocation		= new Coords(0,0);
	public int			toType			= -1;
	public int			listIndex		= -1;
	public int			callType		= -1;
	public long			timestamp		= 0;
	public long			localTimestamp	= 0;
	public int			history			= 0;

	
	public ProviderCall()
	{}
	
	public ProviderCall(JSONObject jobj)
	{
		fromJSON(jobj);
	}
	
	
	public void fromJSON(JSONObject jobj)
	{
		// A null object leaves every field as it was, so the defaults survive new
		// ProviderCall(null).
		if (jobj != null) {
			id				= jobj.optLong(JS_ID, 0);
			providerId		= jobj.optLong(JS_PROVIDERID, 0);
			userId			= jobj.optLong(JS_USERID, 0);
			userDigest		= jobj.optString(JS_USERDIGEST);
			fromLocation.fromJSON(  jobj.optJSONObject(JS_FROMLOCATION));
			fromType		= jobj.optInt(JS_FROMTYPE, -1);
			toLocation.fromJSON(  jobj.optJSONObject(JS_TOLOCATION));
			toType			= jobj.optInt(JS_TOTYPE, -1);
			listIndex		= jobj.optInt(JS_LISTINDEX, -1);
			callType		= jobj.optInt(JS_CALLTYPE, -1);
			timestamp		= jobj.optLong(JS_TIMESTAMP, 0);
			localTimestamp	= jobj.optLong(JS_LOCALTIMESTAMP, 0);
			history			= jobj.optInt(JS_HISTORY, 0);
		}
	}
	

  	public JSONObject toJSONObject() {
		JSONObject  jobj = new JSONObject();

		try {
    		jobj.put(JS_ID, id);
    		jobj.put(JS_PROVIDERID, providerId);
    		jobj.put(JS_USERID, userId);
    		jobj.put(JS_USERDIGEST, userDigest);
    		jobj.put(JS_FROMLOCATION, fromLocation.toJSON());
    		jobj.put(JS_FROMTYPE, fromType);
    		jobj.put(JS_TOLOCATION, toLocation.toJSON());
    		jobj.put(JS_TOTYPE, toType);    		
    		jobj.put(JS_LISTINDEX, listIndex);
    		jobj.put(JS_CALLTYPE, callType);
    		jobj.put(JS_TIMESTAMP, timestamp);      		
    		jobj.put(JS_LOCALTIMESTAMP, localTimestamp);	
    		jobj.put(JS_HISTORY, history);	

    	} catch (JSONException je) {
    		// On failure the message is printed and the keys put so far are returned.
    		System.out.println("JSONException: " + je.toString());
    	}
	    return jobj;
	}
	
	
}
