/*
 * Holds the public profile of a driver and converts it to and from a JSON object using the JS_ key
 * constants. The CAT_ bit flags in mCat are tested with flagsSet, and the two name helpers build
 * display strings from the first and last names.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class PubDriverInfo
{
	public static final String	JS_ID			= "id";
	public static final String	JS_CAT			= "cat";
	public static final String	JS_COMPANYID	= "cid";
	public static final String	JS_FIRSTNAME	= "first_name";
	public static final String	JS_LASTNAME		= "last_name";
	public static final String	JS_PHONENUMBER	= "phone_number";
	public static final String	JS_AVATAR		= "avatar";

	/**
	 * Starts as CAT_ALL, with all four flags set, when built empty; fromJSON overwrites it with 0
	 * if the cat key is absent.
	 */
	public int					mCat			= 0xF;
	public long					mId;

	public String				mAvatar;
	public long					mCompanyId;
	public String				mFirstName;
	public String				mLastName;
	public String				mPhoneNumber;

	public static final int		CAT_FIRSTNAME	= 1;
	public static final int		CAT_LASTNAMEINITIAL= 2;
	public static final int		CAT_LASTNAME	= 4;
	public static final int		CAT_PHONENUMBER	= 8;
	public static final int		CAT_ALL			= 0xF;

	public PubDriverInfo()
	{
	}

	/**
	 * True only when every requested bit is set: with mCat 5, flagsSet(CAT_FIRSTNAME |
	 * CAT_LASTNAME) gives 5 & 5 == 5, true, while flagsSet(3) gives 1 != 3, false.
	 */
	public boolean flagsSet(int flags)
	{
		return (mCat & flags) == flags;
	}
	
	public String getShortDriverName()
	{
		// Appends a space, the first letter of the last name and a period, so "Anna" and "Berg"
		// give "Anna B."; an empty last name gives the first name alone; mLastName must be
		// non-null.
		return mFirstName + (mLastName.length()>0? " "+mLastName.charAt( 0 )+".": "");
	}
	
	public String getFullDriverName()
	{
		return mFirstName + (mLastName.length()>0? " "+mLastName: "");
	}

	public PubDriverInfo(JSONObject json) throws JSONException
	{
		fromJSON( json );
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jobj = new JSONObject();

		jobj.put( JS_ID, mId );
		jobj.put( JS_CAT, mCat );
		jobj.put( JS_COMPANYID, mCompanyId );
		jobj.put( JS_FIRSTNAME, mFirstName );
		jobj.put( JS_LASTNAME, mLastName );
		jobj.put( JS_PHONENUMBER, mPhoneNumber );
		// putOpt leaves the avatar key out when mAvatar is null.
		jobj.putOpt( JS_AVATAR, mAvatar );

		return jobj;
	}

	public void fromJSON(JSONObject jobj) throws JSONException
	{
		// getLong and getString throw JSONException when id, cid or a name or phone key is
		// missing, while cat and avatar are optional.
		mId = jobj.getLong( JS_ID );
		mCat = jobj.optInt( JS_CAT );
		mCompanyId = jobj.getLong( JS_COMPANYID );
		mFirstName = jobj.getString( JS_FIRSTNAME );
		mLastName = jobj.getString( JS_LASTNAME );
		mPhoneNumber = jobj.getString( JS_PHONENUMBER );
		mAvatar = jobj.optString( JS_AVATAR );
	}
}
