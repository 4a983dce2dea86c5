package com.cyridor.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the result, the error message and the "data" field of a JSON Response.
 */
public class JSONResponse 
{
	/**
	 * A retcode of 0 means success; any other value is a set of error flags.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILURE = 1;
	
	
	// Holds result bit flags.
	public int mResult;
	
	public JSONObject mData;
	
	public String err_msg;
	
	public JSONResponse()
	{
		mResult = STATUS_FAILURE;
		mData = null;
		err_msg = null;
	}
	
	public JSONResponse(JSONObject json)
	{
		mResult = STATUS_FAILURE;
		mData = null;
		err_msg = null;
		try
		{
			// A missing retcode is treated as 1, a failure.
			mResult = json.optInt("retcode",1);
			if (mResult == 0)
			{
				// On success a "data" object is required; without it the constructor falls through
				// to the failure flag.
				mData = json.getJSONObject("data");
			}
			else
			{
				mData = json.optJSONObject("data");
				err_msg = json.optString("err_msg");	
			}
			return;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Forces bit 1 on so that a parse error never reads as success.
		mResult |= STATUS_FAILURE;
	}
}
