/*
 * A coordinate tagged with its source (lookup, GPS or network) and an accuracy radius, with
 * distances to other points or coordinates computed by Android's Location.distanceBetween.
 */
package com.cyridor.geo;

import com.cyridor.devicetracker.datatypes.Coords;

public class GeoPoint {
	public static final int	FIX_LOOKUP	= 0;
	public static final int FIX_GPS = 1;
	public static final int FIX_NET = 2;
	public static final int FIX_CELL = 3;
	private Coords mCoords = new Coords();
	private int mFixType = FIX_LOOKUP;
	private float mAccuracy = 0.0f;
	
	public GeoPoint() {
		
	}
	
	public GeoPoint(android.location.Location location) {
		// A null location leaves the defaults: a fresh Coords, lookup type and no accuracy.
		if (location != null) {
			mCoords.lat = location.getLatitude();
			mCoords.lon = location.getLongitude();
			mAccuracy = location.getAccuracy();
			mFixType = FIX_LOOKUP;
			// Only the gps and network provider names are mapped; any other provider stays
			// FIX_LOOKUP.
			if (location.getProvider() != null) {
				if ("gps".equals(location.getProvider())) {
					mFixType = FIX_GPS;
				} else if ("network".equals(location.getProvider())) {
					mFixType = FIX_NET;
				}
			}
		}
	}
	
	public GeoPoint(Coords location, int fix_type, float accuracy) {
		// Keeps the caller's Coords object itself, so later changes to it move this point too.
		mCoords = location;
		mFixType = fix_type;
		mAccuracy = accuracy;
	}
	
	public void distanceTo(GeoPoint location, float[] result) {
		// result needs at least one slot for the meters; longer arrays also receive bearings.
		android.location.Location.distanceBetween(mCoords.lat, mCoords.lon, location.mCoords.lat, location.mCoords.lon, result);
	}

	public float distanceTo(GeoPoint location) {
		return distanceTo(location.mCoords);
	}
	
	public void distanceTo(Coords coords, float[] result) {
		android.location.Location.distanceBetween(mCoords.lat, mCoords.lon, coords.lat, coords.lon, result);
	}
	
	public float distanceTo(Coords coords) {
		
		float[] result = new float[1];
		result[0] = 0.0f;
		distanceTo(coords, result);
		return result[0];
	}
	
	public void updateCoords(Coords coords) {
		mCoords = coords;
	}
	
	public Coords getCoords() {
		return mCoords;
	}
	
	public int getFixType() {
		return mFixType;
	}
	
	public float getAccuracy() {
		return mAccuracy;
	}
	
	public boolean hasAccuracy() {
		// Zero marks an unknown accuracy, so points built without one report false.
		return mAccuracy > 0.0f;
	}
}
