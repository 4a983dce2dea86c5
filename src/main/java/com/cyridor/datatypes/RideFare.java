/*
 * Holds a provider's price for a ride, its currency and whether it is approximate or fixed, and
 * moves it to and from JSON. createFromJSON returns a fare only when the parsed price is non-zero.
 */
package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class RideFare 
{  
	public static final int FARETYPE_APPROXIMATE	= 0;
	public static final int FARETYPE_FIXED			= 1;
	
	public static String	JS_PROVIDERID	= "pid";
	public static String	JS_CURRENCY		= "currency";
	public static String	JS_PRICE		= "price";
	public static String	JS_TYPE			= "type";	// 0: Approximate, 1: Fixed
	
	public long		mProviderId		= 0;	
	public int		mType			= 0;	
	public float	mPrice 			= 0.0f;
	public String 	mCurrency 		= "";

	public RideFare (long providerId) 
	{
		mProviderId = providerId;
	}

	
  	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();

		try {
    		jobj.putOpt(JS_PROVIDERID, mProviderId);	
    		// A NaN price is left out because JSONObject rejects non-finite numbers, so the price
    		// key is simply absent.
    		if(!Float.isNaN(mPrice)) jobj.putOpt(JS_PRICE, mPrice);	
    		jobj.putOpt(JS_CURRENCY, mCurrency);	
    		jobj.putOpt(JS_TYPE, mType);	
    	}
		catch (JSONException je) {
    		System.out.println("JSONException: " + je.toString());
    	}
    
    return jobj;
	}
	
	public void fromJSON(JSONObject jobj) {
		if (jobj != null) {
			mProviderId		= jobj.optLong(JS_PROVIDERID);
			// A missing price reads as NaN, not 0.
			mPrice			= (float)jobj.optDouble(JS_PRICE);
			mCurrency		= jobj.optString(JS_CURRENCY);
			mType			= jobj.optInt(JS_TYPE);
		}
	}

	public static RideFare createFromJSON(JSONObject jobj) 
	{
		if (jobj != null) {
			RideFare o 	= new RideFare(0);
			o.fromJSON(jobj);
			
			// Only an exact 0 is rejected: {"price":0} gives null. {"pid":5} with no price gives
			// NaN, which is not 0, so that fare is returned with a NaN price.
			if (o.mPrice != 0) {
				return o;
			}
		}
		return null;
	}
	

}
