/*
 * Picks the small icon for a place from its tag string. It returns the first fixed type whose tag
 * occurs in that string and falls back to the first entry.
 */
package com.cyridor.datatypes;

import com.cyridor.taxisaintjean.app.R;

public class PlaceType {
	static public final PlaceType[] PLACE_TYPES = {
			new PlaceType("poi", R.drawable.places_small_poi),
			new PlaceType("air", R.drawable.places_small_air),
			new PlaceType("port", R.drawable.places_small_port),
			new PlaceType("rail", R.drawable.places_small_rail),
			new PlaceType("ua", R.drawable.places_small_ua) };

	public String mTag = "";
	public int mSmallImgRes = 0;

	public PlaceType(String tag, int res) {
		mTag = tag;
		mSmallImgRes = res;
	}

	public static PlaceType getFromTag(String tag) {
		for (PlaceType placeType : PLACE_TYPES) {
			// This is a substring test in list order, so "airport" matches "air" before "port",
			// and "rail,port" returns port. A null tag throws NullPointerException.
			if (tag.contains(placeType.mTag)) {
				return placeType;
			}
		}

		// With no match, the "poi" type is returned, never null.
		return PLACE_TYPES[0];
	}
}
