/*
 * Location for the device's current position, valid only with both a good fix and a usable
 * looked-up address.
 */
package com.cyridor.datatypes.ridepoint;

import com.cyridor.geo.GeoPoint;

public class CurrentLocation extends LookupLocation {
	
	public CurrentLocation(GeoPoint geoPoint)
	{
		super(LOCATIONTYPE_CURRENT);
		mGeoPoint=geoPoint;
	}
	
	public void setGeoPoint(GeoPoint gp)
	{
		mGeoPoint=gp;
	}
	
	public boolean hasGoodFix()
	{
		// Accuracy must be strictly between 0 and 100, so 0 and 100 both fail and 35 passes.
		return (mGeoPoint.getAccuracy()>0)&&(mGeoPoint.getAccuracy()<100);
	}
	
	public boolean isValid()
	{
		return hasGoodFix()&&super.isValid();
	}
}
