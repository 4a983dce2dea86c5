/*
 * Wraps an Android Address as a ride location, producing its text through the Geo helpers and
 * saving it as JSON with latitude, longitude, address lines, locality and country name.
 * createFromJSON rebuilds an Address from that JSON in the default locale and wraps it again, so
 * the two form a round trip for those fields. The public constructor derives the geo point from
 * the address, while the protected one leaves the inherited default geo point in place.
 */
package com.cyridor.datatypes.ridepoint;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.Geo;
import com.cyridor.geo.GeoPoint;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressLocation extends Location {
	protected Address mAddress;


	public AddressLocation(Address address) {
		super(LOCATIONTYPE_ADDRESS);
		mAddress=address;
		
		// Coords takes longitude before latitude.
		Coords c=new Coords(mAddress.getLongitude(),mAddress.getLatitude());
		mGeoPoint=new GeoPoint(c,0,0.0f);
	}
	
	protected AddressLocation(Address address, int locationType)
	{
		super(locationType);
		mAddress=address;
	}

	@Override
	public AddressLocation asAddressLocation()
	{
		return this;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String stringify() {
		return Geo.stringifyAddress(mAddress);
	}

	@Override
	public String stringifyLocal() {
		return Geo.stringifyLocalAddress(mAddress,"\n");
	}
	
	/**
	 * Only the address changes; the geo point keeps the coordinates set at construction.
	 */
	public void set(Address address)
	{
		mAddress = address;
	}
	
	public final Address getAddress() 
	{
		return mAddress;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject json  = null;
		try {
			json = new JSONObject();
			Address a=mAddress;
			json.put("lat", a.getLatitude());
			json.put("lon", a.getLongitude());
			JSONArray alines=new JSONArray();
			for(int i=0;i<=a.getMaxAddressLineIndex(); i++)
			{
				alines.put(a.getAddressLine(i));
			}
			json.put("lines", alines);
			json.put("locality", a.getLocality());
			json.put("countryname", a.getCountryName());
			
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;

	}
	
	/**
	 * lat, lon and lines are required, and a missing one ends in a JSONException and a null
	 * result; locality and country name fall back to empty strings. The result is always a plain
	 * address location, whatever type the JSON came from.
	 */
	public static AddressLocation createFromJSON(JSONObject j)
	{
		AddressLocation l=null;
		try
		{
			Address a=new Address(Locale.getDefault());
			
			a.setLatitude(j.getDouble("lat"));
			a.setLongitude(j.getDouble("lon"));
			JSONArray lines=j.getJSONArray("lines");
			for(int i=0;i<lines.length();i++)
			{
				a.setAddressLine(i, lines.getString(i));
			}
			a.setLocality(j.optString("locality",""));
			a.setCountryName(j.optString("countryname",""));
			
			l=new AddressLocation(a);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return l;
	}
	
}
