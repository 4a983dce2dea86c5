/*
 * Reads a shared client's id, phone and name from JSON and keeps the source object alongside them.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONObject;

public class SharedClientInfo
{
	public String name;
	public String phone;
	public Long mId;
	public JSONObject sharedClientJson;
	public SharedClientInfo( final JSONObject j )
	{
		// optLong returns 0 when id is absent, so mId is never null here.
		mId = j.optLong( "id" );
		phone = j.optString( "phone" );
		name = j.optString( "name" );
		// Keeps a reference to the caller's object, so later changes to it are visible here.
		sharedClientJson = j;
	}
}
