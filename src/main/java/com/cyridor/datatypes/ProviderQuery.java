/*
 * Describes a search for providers around a pickup point, optionally with a destination, and its
 * JSON form. The RidePoint constructor fills it from the chosen points. fromJSON and toJSONObject
 * read and write the same twelve keys.
 */
package com.cyridor.datatypes;

import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderQuery
{
	public static String  JS_ID						= "id";
	public static String  JS_USERID					= "userid";
	public static String  JS_FIXTYPE  				= "fixtype";
	public static String  JS_LOCATION					= "location";
	public static String  JS_TOLOCATION				= "tolocation";
	public static String  JS_FROMTYPE					= "fromtype";
	public static String  JS_TOTYPE					= "totype";
	public static String  JS_ACCURACY					= "accuracy";
	public static String  JS_PROVIDERS	 			= "providers";
	public static String  JS_TIMESTAMP				= "timestamp";
	public static String  JS_USERDIGEST			= "digest";
	public static String  JS_PROXIMITY		= "prx";		// ProvidersInProximity


	public long		id			= 0;
	public long		userId		= 0;
	public int		fixtype		= -1;
	public int		fromType	= -1;
	public int		toType		= -1;
	public Coords	location	= new Coords(0,0);
	public Coords	toLocation	= new Coords(0,0);
	public float	accuracy	= 0;
	public int		providers	= 0;
	
	public long  timestamp	= 0;			
	public String  userDigest= "";	
	
	/**
	 * Sent under prx; toJSONObject truncates it to a whole number.
	 */
	public float	mProximity	= 0;
	
	/**
	 * These three fields are not read by fromJSON or written by toJSONObject.
	 */
	public int	mVehicleType;
	public int	mPassengers;
	public int	mBags;

	
    public ProviderQuery() {
	
	}	

	/**
	 * from must be non-null and have a location and geo point, since it is dereferenced without
	 * checks; to may be null.
	 */
	public ProviderQuery( long userId,String digest, RidePoint from, RidePoint to, float providerProximity)
	{
		this.userId		= userId;
		this.userDigest	= digest;
		
		this.location	= from.getLocation().getGeoPoint().getCoords();
		this.fixtype	= from.getLocation().getGeoPoint().getFixType();	
		this.accuracy	= from.getLocation().getGeoPoint().getAccuracy();	
		this.fromType	= from.getLocation().getType();	
	
		this.mProximity	= providerProximity;
		
		// A destination is copied only when its coordinates are valid. Otherwise toLocation stays
		// (0,0) and toType stays -1, the same value fromJSON uses for a missing totype.
		if (to != null && to.getLocation() != null && to.getLocation().getGeoPoint().getCoords().isValid()) {
			this.toLocation	= to.getLocation().getGeoPoint().getCoords();
			this.toType	= to.getLocation().getType();	
		}
	}
	
	public ProviderQuery(JSONObject jobj)
	{
		fromJSON(jobj);
	}
	
	
	public void fromJSON(JSONObject jobj)
	{
		if (jobj != null) {
			id			= jobj.optLong(JS_ID, 0);
			userId		= jobj.optLong(JS_USERID, 0);
			fixtype		= jobj.optInt(JS_FIXTYPE, -1	);
			fromType	= jobj.optInt(JS_FROMTYPE, -1);
			toType		= jobj.optInt(JS_TOTYPE, -1);

			location.fromJSON(  jobj.optJSONObject(JS_LOCATION));
			toLocation.fromJSON(  jobj.optJSONObject(JS_TOLOCATION));
			
			// Accuracy and proximity are read as doubles and narrowed to float.
			accuracy	= (float) jobj.optDouble(JS_ACCURACY, 0);
			providers	= jobj.optInt(JS_PROVIDERS, 0);	

			timestamp	= jobj.optLong(JS_TIMESTAMP, 0	);
			userDigest	= jobj.optString(JS_USERDIGEST, "");
			mProximity	= (float)jobj.optDouble(JS_PROXIMITY, 0);
		}
	}
	

  	public JSONObject toJSONObject() {
		JSONObject  jobj = new JSONObject();

		try {
    		jobj.put(JS_ID, id);
    		jobj.put(JS_USERID, userId);
    		jobj.put(JS_FIXTYPE, fixtype);
    		jobj.put(JS_FROMTYPE, fromType);
    		jobj.put(JS_TOTYPE, toType);
    		    		
    		jobj.put(JS_LOCATION, location.toJSON());
    		jobj.put(JS_TOLOCATION, toLocation.toJSON());
    		jobj.put(JS_ACCURACY, accuracy);
    		jobj.put(JS_PROVIDERS, providers);
    		jobj.put(JS_TIMESTAMP, timestamp);  
    		jobj.put(JS_USERDIGEST, userDigest);  
    		// The cast drops the fraction: a proximity of 2.7 is sent as 2 and reads back as 2.0.
    		jobj.put(JS_PROXIMITY, (int)mProximity);  	
    	} catch (JSONException je) {
    		System.out.println("JSONException: " + je.toString());
    	}
	    return jobj;
	}
	
	
}
