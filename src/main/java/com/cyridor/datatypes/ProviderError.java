package com.cyridor.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error report a user sends against a provider, such as a wrong number.
 */
public class ProviderError 
{
	public static final String	JS_USERID		= "userid";						// long: user
	public static final String	JS_USERDIGEST	= "udigest";					// string
	public static final String	JS_PROVIDERID	= "provider_id";				// long: provider id
	public static final String	JS_ERROR		= "error";						// int: error code
	public static final String	JS_MESSAGE		= "message";					// string: Optional text message

	public static final int ERROR_NONE				=0x00;// 0: No error
	public static final int ERROR_WRONGNUMBER		=0x01;// 1: The provider is not a taxi company (hang-up)
	public static final int ERROR_OUTOFBUSINESS		=0x02;// 2: The provider is out of business (hang-up)
	public static final int ERROR_OTHER				=0x10;// 16: Other error. Optional text message displayed to user.


	public long		mId			= 0;
	public long		mProviderId	= 0;
	public int		mError		= 0;
	public String	mMessage	= "";

	public long		mUserId		= 0;					
	public String mUserDigest = "";

	
	
	/**
	 * mUserId is read by fromJSON but not written here, and JSON errors are silently dropped.
	 */
	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();	
	    try { 	
	    	jobj.put(JS_PROVIDERID,mProviderId); 	 
	    	jobj.put(JS_ERROR,mError);
	    	jobj.put(JS_MESSAGE,mMessage);
	    	jobj.put(JS_USERDIGEST, mUserDigest);
	    } catch (JSONException je) {
    	
	    }
	    return jobj;
	}
	
	
	public void fromJSON(JSONObject jobj)
	{
		// No null check: a null object throws NullPointerException here.
		mProviderId		= jobj.optLong(JS_PROVIDERID, 0);
		mError			= jobj.optInt(JS_ERROR, 0);
		mMessage		= jobj.optString(JS_MESSAGE, "");
		mUserId			= jobj.optLong(JS_USERID);
		mUserDigest		= jobj.optString(JS_USERDIGEST, "");
	}

	public static ProviderError createFromJSONObject(JSONObject jobj) {
		ProviderError o = new ProviderError();
		o.fromJSON(jobj);
		return o;
	}
	

}
