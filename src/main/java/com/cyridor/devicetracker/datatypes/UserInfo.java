/*
 * Holds a user's account data and converts it to and from a JSON object with the JS_ key
 * constants; getShortDriverName builds a display name from the first name and the last initial.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo
{
	public static final String	JS_ID			= "id";
	public static final String	JS_COMPANYID	= "cid";
	public static final String	JS_USERNAME		= "username";
	public static final String	JS_FIRSTNAME	= "first_name";
	public static final String	JS_LASTNAME		= "last_name";
	public static final String	JS_PHONENUMBER	= "phone_number";
	public static final String	JS_AVATAR		= "avatar";

	public long					mId;

	public String				mAvatar;
	public long					mCompanyId;
	public String				mUsername;

	public String				mFirstName;
	public String				mLastName;
	public String				mPhoneNumber;

	/**
	 * For example, "Anna" and "Berg" give "Anna B."; an empty last name gives the first name
	 * alone, and mLastName must be non-null.
	 */
	public String getShortDriverName()
	{
		return mFirstName + (mLastName.length()>0? " "+mLastName.charAt( 0 )+".": "");
	}

	public UserInfo()
	{
	}

	public UserInfo(JSONObject json) throws JSONException
	{
		fromJSON( json );
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jobj = new JSONObject();

		jobj.put( JS_ID, mId );
		jobj.put( JS_COMPANYID, mCompanyId );
		jobj.put( JS_USERNAME, mUsername );
		jobj.put( JS_FIRSTNAME, mFirstName );
		jobj.put( JS_LASTNAME, mLastName );
		jobj.put( JS_PHONENUMBER, mPhoneNumber );
		// putOpt leaves out the avatar key when mAvatar is null.
		jobj.putOpt( JS_AVATAR, mAvatar );

		return jobj;
	}

	/**
	 * Every field but the avatar is required: getLong and getString throw JSONException on a
	 * missing key, so the object may be partly filled when that happens.
	 */
	public void fromJSON(JSONObject jobj) throws JSONException
	{
		mId = jobj.getLong( JS_ID );
		mCompanyId = jobj.getLong( JS_COMPANYID );
		mUsername = jobj.getString( JS_USERNAME );
		mFirstName = jobj.getString( JS_FIRSTNAME );
		mLastName = jobj.getString( JS_LASTNAME );
		mPhoneNumber = jobj.getString( JS_PHONENUMBER );
		mAvatar = jobj.optString( JS_AVATAR);
	}
}
