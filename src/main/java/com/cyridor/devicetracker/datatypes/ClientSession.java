/*
 * Pairs a client session id with a salt byte array and round-trips both through JSON, writing the
 * salt as hex text through Utils.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.devicetracker.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSession
{

	public static final String JS_ID = "id";
	public static final String JS_SALT = "salt";

	public int mId;
	public byte[] mSalt;

	/**
	 * Only id and salt are stored; the salt array is kept by reference.
	 */
	public ClientSession( int id, int companyId, byte[] salt, int requestTimeout )
	{
		mId = id;
		mSalt = salt;
	}

	public ClientSession( ClientSession deviceSession )
	{
		mId = deviceSession.mId;
		mSalt = deviceSession.mSalt; // shares the same array
	}

	public ClientSession( JSONObject json ) throws JSONException
	{
		fromJSON( json );
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( JS_ID, mId );

		// Hex-encodes the salt so binary data survives as a JSON string.
		json.put( JS_SALT, Utils.byteArrayToHexString( mSalt ) );

		return json;
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		mId = json.getInt( JS_ID );
		// Both keys are required; the hex text is decoded back to bytes via Utils.
		mSalt = Utils.hexStringToByteArray( json.getString( JS_SALT ) );

	}

}
