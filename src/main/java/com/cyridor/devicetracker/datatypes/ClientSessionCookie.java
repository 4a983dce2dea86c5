/*
 * Carries a session id and a 64-bit token, and converts both to and from JSON under the keys "sid"
 * and "stoken".
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSessionCookie
{
	public static final String JS_ID = "sid";
	public static final String JS_TOKEN = "stoken";

	public int mId;
	public long mToken;

	public ClientSessionCookie( int id, long token )
	{
		mId = id;
		mToken = token;
	}


	public ClientSessionCookie( JSONObject json ) throws JSONException
	{
		fromJSON( json );
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( JS_ID, mId );
		// Written as a decimal string, which keeps all 64 bits exact for JSON readers that parse
		// numbers as doubles.
		json.put( JS_TOKEN, Long.toString(mToken) );

		return json;
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		mId = json.getInt( JS_ID );
		// parseLong throws NumberFormatException if the string is not a decimal long.
		mToken = Long.parseLong( json.getString( JS_TOKEN ) );

	}

}
