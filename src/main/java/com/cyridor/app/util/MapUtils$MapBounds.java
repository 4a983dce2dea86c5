package com.cyridor.app.util;

/**
 * Bounding box grown one point at a time; all zeros means empty.
 */
public class MapUtils$MapBounds {
	
	public double southWestLat;
	public double southWestLon;
	public double northEastLat;
	public double northEastLon;
	
	public MapUtils$MapBounds() {
		southWestLat = 0;
		southWestLon = 0;
		northEastLat = 0;
		northEastLon = 0;
	}
	
	public void reset() {
		southWestLat = 0;
		southWestLon = 0;
		northEastLat = 0;
		northEastLon = 0;
	}

	public void expandToFit(double lat, double lng) {
		// An all-zero corner is treated as unset
		if (southWestLat == 0 && southWestLon == 0) {
			southWestLat = lat;
			southWestLon = lng;
		}
		
		// Once set, corners move outward only and never shrink; call reset to start over.
		if (southWestLat > lat) // expand
			southWestLat = lat;
		if (southWestLon > lng) // expand
			southWestLon = lng;
		
		if (northEastLat == 0 && northEastLon == 0) {
			northEastLat = lat;
			northEastLon = lng;
		}
		if (northEastLat < lat)
			northEastLat = lat;
		if (northEastLon < lng)
			northEastLon = lng;
	}

}
