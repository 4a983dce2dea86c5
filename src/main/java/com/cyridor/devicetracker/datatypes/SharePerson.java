/*
 * Holds a ride-share passenger's name, id, avatar URL and phone number, and can fill the name,
 * avatar and phone from a client JSON object.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONObject;

public class SharePerson
{
	public String		mName	= null;
	public static final String	SP_NAME	= "name";
	public static final String	SP_ID	= "id";

	public String		avatar	= null;

	/**
	 * Boxed and null until assigned; ShareExtra sets it directly when reading route nodes.
	 */
	public Long		    mId	= null;
	public String		phone	= null;

	/**
	 * Constructors
	 */

	public SharePerson()
	{

	}

	public SharePerson(JSONObject client)
	{
		fromClientInfo( client );
	}

	/**
	 * Reads name, picture_url and phone but not id, so mId stays null when a person is built this
	 * way.
	 */
	public void fromClientInfo(JSONObject client)
	{
		this.mName = client.optString( "name" );
		this.avatar = client.optString( "picture_url" );
		this.phone = client.optString( "phone" );
	}
}
