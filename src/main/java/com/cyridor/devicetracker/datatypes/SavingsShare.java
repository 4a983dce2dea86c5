/*
 * Reads CO2 and fare savings from a savings JSON object: co2 at the top level, and shared and
 * non-shared amounts inside a nested fare object.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONObject;

public class SavingsShare
{
	public static final String	JS_AMOUNT			= "amount";
	public static final String	JS_CO2				= "co2";
	public static final String	JS_FARE				= "fare";
	public static final String	JS_NON_SHARED_AMOUNT= "non_shared_amount";

	public double				mAmount				= 0;
	public double				mNonShareAmount		= 0;
	public double				mCO2				= 0;

	public SavingsShare(JSONObject savingsJSON)
	{
		savingsFromJson( savingsJSON );
	}

	/**
	 * If fare is absent, both amounts keep their earlier values (0 after construction). Any
	 * exception is printed and swallowed, so some fields may already be set when it happens.
	 */
	public void savingsFromJson(JSONObject share_extra)
	{	
		try
		{
			mCO2 = share_extra.optDouble( JS_CO2, 0d );

			
			JSONObject fare = share_extra.optJSONObject( JS_FARE );

			if (fare != null)
			{
				this.mNonShareAmount = fare.optDouble( JS_NON_SHARED_AMOUNT, 0d );
				this.mAmount = fare.optDouble( JS_AMOUNT, 0d );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
