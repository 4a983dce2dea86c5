/*
 * Holds a device session with its company, user, role bits and salt. It converts to and from JSON
 * and hex-encodes the salt through Utils. All five keys are required on input.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.devicetracker.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSession
{
							   
	public static final String JS_ID = "id";
	public static final String JS_COMPANYID = "cid";
	public static final String JS_USERID = "uid";
	public static final String JS_ROLES = "roles";
	public static final String JS_SALT = "salt";

	/**
	 * Role bit flags that combine by OR: driver 1, dispatch 2, both 3. Test one with (mRoles &
	 * ROLE_DISPATCH) != 0.
	 */
	public static final int ROLE_DRIVER = 1;
	public static final int ROLE_DISPATCH = (1<<1);

	public int mId;
	public int mCompanyId;
	public int mUserId;
	public byte[] mSalt;
	public int mRoles;

	public DeviceSession( int id, int companyId, int userId, byte[] salt, int roles )
	{
		mId = id;
		mCompanyId = companyId;
		mUserId = userId;
		mSalt = salt;
		mRoles = roles;
	}

	public DeviceSession( DeviceSession deviceSession )
	{
		mId = deviceSession.mId;
		mCompanyId = deviceSession.mCompanyId;
		mUserId = deviceSession.mUserId;
		mSalt = deviceSession.mSalt; // shares the same array
		mRoles = deviceSession.mRoles;
	}

	public DeviceSession( JSONObject json ) throws JSONException
	{
		fromJSON( json );
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( JS_ID, mId );
		json.put( JS_COMPANYID, mCompanyId );
		json.put( JS_USERID, mUserId );
		json.put( JS_ROLES, mRoles );
		// The salt goes out as hex text; a null salt is passed to Utils unchanged.
		json.put( JS_SALT, Utils.byteArrayToHexString( mSalt ) );

		return json;
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		// Any of the five keys missing throws JSONException, with earlier fields already
		// overwritten.
		mId = json.getInt( JS_ID );
		mCompanyId = json.getInt( JS_COMPANYID );
		mUserId = json.getInt( JS_USERID );
		mRoles = json.getInt( JS_ROLES );
		mSalt = Utils.hexStringToByteArray( json.getString( JS_SALT ) );

	}

}
