package com.cyridor.app.util;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.cyridor.devicetracker.datatypes.Coords;

import java.util.ArrayList;

public class MapUtils {

	/**
	 * Keeps the input order, and an empty list gives an empty list.
	 */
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
	 * Alpha 200 of 255 leaves the route line slightly see-through.
	 */
	public static final int DEFAULT_ROUTE_COLOR = Color.argb(200, 20, 20, 255);
}
