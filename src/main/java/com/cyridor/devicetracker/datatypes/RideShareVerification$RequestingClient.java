/*
 * Plain holder for a requesting client's name, phone and picture URL.
 */
package com.cyridor.devicetracker.datatypes;

public class RideShareVerification$RequestingClient
{
	public String	name;
	public String	phone;
	public String	pictureUrl;
}
