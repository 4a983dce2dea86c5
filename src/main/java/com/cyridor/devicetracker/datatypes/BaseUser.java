/*
 * Holds a user record as public fields and converts it to and from an org.json object under the
 * short keys declared as constants. The constructor leaves both JSON members as empty objects, and
 * fromJSON keeps mData non-null. A parse therefore always leaves getContactInfo something to read.
 * getContactInfo turns the "contact_info" entry of mData into a ContactInfo and never returns
 * null.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.user.ContactInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUser
{
	
	// fields accessed directly throughout code base. should essentially be private..
	public long 		mId;
	public int          mCompanyId;
	public int          mVehicleId;
	public int          mRoles;           // roles bitflags (i.e. dispatch, driver..)
	public String       mUsername;
	public String       mEmail;
	public String       mFirstName;
	public String       mLastName;
	public String       mPhoneNumber;
	public String       mAvatar;

	/**
	 * Replaced wholesale by fromJSON, which requires an "options" object, so it is never null
	 * after a successful parse.
	 */
	public JSONObject   mJSONOptions;
	/**
	 * Free-form extra data, including the "contact_info" object read by getContactInfo; kept
	 * non-null by the constructor and fromJSON.
	 */
	public JSONObject   mData;

	public static final String JS_ID = "id";
	public static final String JS_USERNAME = "username";
	public static final String JS_COMPANYID = "cid";
	public static final String JS_VEHICLEID = "vid";
	public static final String JS_FIRSTNAME = "first_name";
	public static final String JS_LASTNAME = "last_name";
	public static final String JS_EMAIL = "email";
	public static final String JS_PHONENUMBER = "phone_number";
	public static final String JS_ROLES = "roles";
	public static final String JS_PASSWORD = "pwd";
	public static final String JS_AVATAR = "avatar";
	public static final String JS_DATA = "data";
	public static final String JS_OPTIONS = "options";


	public BaseUser()
	{
		mVehicleId = 0;
		mRoles = 0;
		mJSONOptions = new JSONObject();
		mData = new JSONObject();
	}

	/**
	 * Keys read with get* (cid, roles, first_name, last_name, phone_number, options) must be
	 * present or JSONException is thrown. Fields assigned before that point stay overwritten. The
	 * opt* keys fall back to 0 for numbers and "" for strings.
	 */
	public void fromJSON(JSONObject json) throws JSONException
	{
		mId         = json.optLong(JS_ID);
		mCompanyId  = json.getInt(JS_COMPANYID);
		mVehicleId  = json.optInt(JS_VEHICLEID);
		mRoles      = json.getInt(JS_ROLES);
		mUsername   = json.optString(JS_USERNAME);
		mEmail      = json.optString(JS_EMAIL);
		mFirstName  = json.getString(JS_FIRSTNAME);
		mLastName   = json.getString(JS_LASTNAME);
		mPhoneNumber = json.getString(JS_PHONENUMBER);
		mAvatar = json.optString(JS_AVATAR);
		mJSONOptions = json.getJSONObject(JS_OPTIONS);
		mData   = json.optJSONObject(JS_DATA);
		// A missing or non-object "data" value becomes an empty object, so later optJSONObject
		// calls on mData cannot hit null.
		if(mData == null)
		{
			mData = new JSONObject();
		}
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put(JS_ID, mId);
		json.put(JS_COMPANYID, mCompanyId);
		json.put(JS_VEHICLEID, mVehicleId);
		json.put(JS_ROLES, mRoles);
		json.put(JS_EMAIL, mEmail);
		json.put(JS_USERNAME, mUsername);
		json.put(JS_FIRSTNAME, mFirstName);
		json.put(JS_LASTNAME, mLastName);
		json.put(JS_PHONENUMBER, mPhoneNumber);
		// putOpt skips a null avatar instead of failing; after fromJSON the avatar is at least ""
		// and is written.
		json.putOpt(JS_AVATAR, mAvatar);
		json.put(JS_OPTIONS, mJSONOptions);
		json.put(JS_DATA, mData);

		return json;
	}

	public ContactInfo getContactInfo(){

	    ContactInfo contactInfo;
	    // optJSONObject yields null for an absent or non-object entry, which falls through to the
	    // empty ContactInfo below.
	    final JSONObject contactInfoJson = mData.optJSONObject( "contact_info" );
	    if(contactInfoJson != null){
	        try{
	            // The entry is re-serialised to text and mapped onto ContactInfo; a mapping
	            // IOException is swallowed and yields an empty ContactInfo instead.
	            contactInfo = CommonJSONMapper.get().readValue(contactInfoJson.toString(), ContactInfo.class);
            } catch(IOException e){
	            contactInfo = new ContactInfo();
            }
        } else contactInfo = new ContactInfo();

	    return contactInfo;


    }

}
