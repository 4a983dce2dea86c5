/*
 * A lookup location for coordinates the user chose; its address is filled in later, and its
 * coordinates can be moved in place.
 */
package com.cyridor.datatypes.ridepoint;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.GeoPoint;

public class PickedLocation extends LookupLocation {
	public PickedLocation(Coords coords)
	{
		super(LOCATIONTYPE_PICKED);
		mGeoPoint=new GeoPoint(coords,0,0.0f);
	}

	public void setCoords(Coords coords)
	{
		mGeoPoint.updateCoords(coords);
		
	}
}
