/*
 * Holds a provider's time slot (ewhen, tzo and provider id) and converts it to and from org.json
 * objects.
 */
package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class RideSlot {
	public static String JS_PROVIDERID="pid";
	public static String JS_EWHEN="ewhen";
	public static String JS_TZO="tzo";
	
	public long mEwhen=0;
	public long mTzo=0;
	public long mProviderId=0;
	
	/**
	 * Only ewhen and tzo are written; fromJSON also reads the provider id under "pid", but it is
	 * never put here.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject objectJO;
	
		objectJO = new JSONObject();
		try {
			objectJO.putOpt(JS_EWHEN, mEwhen);
			objectJO.putOpt(JS_TZO, mTzo);

		} 
		catch (JSONException e) 
		{
			System.out.println("JSONException: "+e.toString());
		}
		return objectJO;
	}
	
	public void fromJSON(JSONObject json)
	{
		if(json==null)
		{
			return;
		}
		mEwhen=json.optLong(JS_EWHEN);
		mTzo=json.optLong(JS_TZO);
		mProviderId=json.optLong(JS_PROVIDERID);
	}
	
	/**
	 * Returns null for a null object or when ewhen is not positive, so JSON without "ewhen" (read
	 * as 0) yields no slot.
	 */
	public static RideSlot createFromJSON(JSONObject j)
	{
		if(j!=null)
		{
			RideSlot slot=new RideSlot();
			slot.fromJSON(j);
			if(slot.mEwhen>0)
			{
				return slot;
			}
		}
		return null;
	}
}
