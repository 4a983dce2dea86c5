/*
 * Converts tracker coordinates into Google Maps LatLng points and keeps a bounding box that grows
 * to cover each point it is given.
 */
package com.cyridor.app.util;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.cyridor.devicetracker.datatypes.Coords;

import java.util.ArrayList;

public class MapUtils {

	public static ArrayList<LatLng> convertPolylinePoints(
			ArrayList<Coords> pointsArr) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		for (Coords coord : pointsArr) {
			LatLng ll = new LatLng(coord.lat, coord.lon);
			points.add(ll);
		}
		return points;
	}
	
	/**
	 * Blue route colour with alpha 200 of 255, so slightly see-through.
	 */
	public static final int DEFAULT_ROUTE_COLOR = Color.argb(200, 20, 20, 255);

	/**
	 * Box held as two corners; all zeros means no point has been added yet.
	 */
	public static class MapBounds {
	
		public double southWestLat;
		public double southWestLon;
		public double northEastLat;
		public double northEastLon;
	
		public MapBounds() {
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

		/**
		 * Each corner only moves outward. Example: the first point (10, 20) sets both corners;
		 * then (5, 30) makes the south-west corner (5, 20) and the north-east corner (10, 30).
		 */
		public void expandToFit(double lat, double lng) {
			// An all-zero corner is treated as unset
			if (southWestLat == 0 && southWestLon == 0) {
				southWestLat = lat;
				southWestLon = lng;
			}
		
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
}
