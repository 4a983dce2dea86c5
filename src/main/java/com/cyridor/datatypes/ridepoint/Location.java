/*
 * Base for every kind of ride location: it stores a type code and a geo point, and leaves
 * validity, text and JSON output to subclasses. The defaults here (good fix, not refreshing, no
 * lookup or address view) hold unless a subclass overrides them.
 */
package com.cyridor.datatypes.ridepoint;

import com.cyridor.geo.GeoPoint;

import org.json.JSONObject;

public abstract class Location {
	
	
	/**
	 * RidePoint stores these codes under location_type and uses them to choose which reader
	 * rebuilds the location.
	 */
	public final static int LOCATIONTYPE_CURRENT=0x00;
	public final static int LOCATIONTYPE_PICKED=0x01;
	public final static int LOCATIONTYPE_ADDRESS=0x02;
	public final static int LOCATIONTYPE_PLACE=0x03;
	public final static int LOCATIONTYPE_CUSTOM=0x04;
	
	protected int mLocationType=LOCATIONTYPE_CURRENT;
	protected GeoPoint mGeoPoint=new GeoPoint();

	protected Location(int locationType)
	{
		mLocationType=locationType;
	}
	
	public boolean hasGoodFix()
	{
		return true;
	}
	public boolean isRefreshing()
	{
		return false;
	}
	
	public abstract boolean isValid();

	/**
	 * These return null here and this in subclasses that override them, so callers can test for
	 * those kinds without instanceof.
	 */
	public LookupLocation asLookupLocation()
	{
		return null;
	}
	public AddressLocation asAddressLocation()
	{
		return null;
	}
	
	public int getType() {
		return mLocationType;
	}

	public GeoPoint getGeoPoint() {
		return mGeoPoint;
	}
	
	public float getAccuracy()
	{
		return mGeoPoint.getAccuracy();
	}

	public abstract String stringify();
	public abstract String stringifyLocal();
	
	public abstract JSONObject toJSONObject();
}
