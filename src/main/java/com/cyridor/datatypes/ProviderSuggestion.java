/*
 * Holds a suggested provider's id, name, number, location and a providers count as flat JSON. The
 * location is split into separate lat and lon keys rather than a nested object.
 */
package com.cyridor.datatypes;

import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSuggestion 
{
	// JSON values
	public static final String	JS_ID			= "id";
	public static final String	JS_NAME			= "name";
	public static final String	JS_NUMBER		= "number";
	public static final String	JS_LAT 			= "lat";
	public static final String 	JS_LON 			= "lon";
	public static final String  JS_PROVIDERS	= "providers";

	public long		mId;
	public String	mName;
	public String	mNumber;
	public Coords	mLocation;
	public int		mProviders;
	
	public ProviderSuggestion() 
	{
		mId 		= 0;
		mName 		= "";
		mNumber 	= "";
		mLocation	= new Coords();
		mProviders	= 0;
	}		
	
	public JSONObject toJSONObject() 
	{
		JSONObject jobj = new JSONObject();	
		
	    try { 	
	    	jobj.put(JS_ID, mId);
	    	jobj.put(JS_NAME, mName);
	    	jobj.put(JS_NUMBER, mNumber);
	    	jobj.put(JS_LAT , mLocation.lat);
	    	jobj.put(JS_LON , mLocation.lon);
	    	jobj.put(JS_PROVIDERS , mProviders);

	    } catch (JSONException je) {
	    	System.out.println("JSONException: " + je.toString());
	    }
	    
	    return jobj;
	}
	
	public void fromJSON(JSONObject jobj) 
	{
		// jobj must be non-null, as it is used without a check. A missing lat or lon reads as NaN,
		// the optDouble default, and missing strings read as "".
		mId			= jobj.optLong(JS_ID, 0);
		mName		= jobj.optString(JS_NAME);
		mNumber		= jobj.optString(JS_NUMBER);
		mLocation.lat = jobj.optDouble(JS_LAT);
		mLocation.lon = jobj.optDouble(JS_LON);
		mProviders	= jobj.optInt(JS_PROVIDERS);
	}
	

}
