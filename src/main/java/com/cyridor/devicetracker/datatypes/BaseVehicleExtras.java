/*
 * Holds vehicle capacity figures with defaults of 4 seats, 4 bags and 0 wheelchairs, applied both
 * by the constructor and by fromJSON for absent keys.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVehicleExtras
{

	public int mCapacity;
	public int mCapacityBags;
	public int mCapacityWheelChair;

	public static final String JS_CAPACITY = "capacity";
	public static final String JS_CAPACITYBAGS = "capacity_bags";
	public static final String JS_CAPACITY_WHEELCHAIR = "cap_wc";

	public BaseVehicleExtras()
	{
		mCapacity = 4;
		mCapacityBags = 4;
		mCapacityWheelChair = 0;
	}

	public void fromJSON( JSONObject json )
	{
		mCapacity = json.optInt( JS_CAPACITY, 4 );
		mCapacityBags = json.optInt( JS_CAPACITYBAGS, 4 );
		mCapacityWheelChair = json.optInt( JS_CAPACITY_WHEELCHAIR, 0 );
	}

	/**
	 * Writes into the caller's object rather than building a new one, so these keys sit alongside
	 * whatever is already there and replace any same-named keys.
	 */
	public void addToJSON( JSONObject json ) throws JSONException
	{
		json.put( JS_CAPACITY, mCapacity );
		json.put( JS_CAPACITYBAGS, mCapacityBags );
		json.put( JS_CAPACITY_WHEELCHAIR, mCapacityWheelChair );
	}
}
