package com.cyridor.geo.service;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.web.JSONResponseListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a routing backend for the route between two points, and copies a reply into a Route.
 */
public interface RouteService {
	/**
	 * The reply goes to listener with passthru as its user data.
	 */
	public void getRoute(Coords from, Coords to, JSONResponseListener listener, Object passthru);

	/**
	 * Sets distance (meters), estimated duration (seconds) and route points from a reply of
	 * getRoute.
	 */
	public void setRoutePoints(JSONObject reply, Route route) throws JSONException, IOException;
}
