/*
 * A lookup location built from a Place, taking its coordinates from the place and its text and
 * JSON from the place's name and the place's own JSON.
 */
package com.cyridor.datatypes.ridepoint;

import com.cyridor.datatypes.Place;
import com.cyridor.geo.GeoPoint;

import org.json.JSONObject;

public class PlaceLocation extends LookupLocation {
	private Place mPlace;
	
	public PlaceLocation(Place place)
	{
		super(LOCATIONTYPE_PLACE);
		mPlace=place;
		mGeoPoint=new GeoPoint(place.mLocation,0,0.0f);
	}

	@Override
	public String stringify() {
		return mPlace.mName;
	}

	@Override
	public String stringifyLocal() {
		return mPlace.mName;
	}


	@Override
	public JSONObject toJSONObject() {
		return mPlace.toJSONObject();
	}
	
	/**
	 * Goes through Place.fromJSON, matching the place JSON that toJSONObject writes.
	 */
	public static PlaceLocation createFromJSON(JSONObject j)
	{
		Place place=new Place();
		place.fromJSON(j);

		return new PlaceLocation(place);
	}

}
