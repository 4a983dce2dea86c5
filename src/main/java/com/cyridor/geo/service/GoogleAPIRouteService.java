package com.cyridor.geo.service;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.pack.PolyLineUtils;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONWebService;
import com.cyridor.web.NetErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes through the Google Directions web API (driving) found under the given server URL.
 */
public class GoogleAPIRouteService extends JSONWebService implements RouteService {

	/**
	 * Appended to the server URL given to the constructor.
	 */
	static final String DIRECTIONS_PATH = "/maps/api/directions/json";

	/**
	 * Encoded polylines hold degrees times 1e5; route points hold degrees times 1e6.
	 */
	static final int POLYLINE_TO_FIXED = (int) (FixCoords.CONVERSION_FACTOR / 100000);

	public GoogleAPIRouteService(String serverURL, NetErrorHandler errorHandler) {
		super(serverURL, errorHandler);
	}

	@Override
	public void getRoute(Coords from, Coords to, JSONResponseListener listener, Object passthru) {
		// Locale.US keeps a decimal point rather than a comma in the query. Lat comes before lon
		// in each point.
		String path = String.format(Locale.US, DIRECTIONS_PATH + "?origin=%f,%f&destination=%f,%f&mode=driving",
				from.lat, from.lon, to.lat, to.lon);
		doGet(path, listener, passthru);
	}

	/**
	 * Uses the first route: distance and duration are summed over its legs, the points come from
	 * its overview polyline as lat,lon pairs. A status other than OK throws IOException.
	 */
	@Override
	public void setRoutePoints(JSONObject reply, Route route) throws JSONException, IOException {
		String status = reply.optString("status", "");
		// A missing status becomes "" and throws too, like any error status.
		if (!status.equals("OK")) {
			throw new IOException("directions status " + status);
		}
		// An empty routes array throws JSONException.
		JSONObject first = reply.getJSONArray("routes").getJSONObject(0);
		JSONArray legs = first.getJSONArray("legs");

		int distance = 0;
		int duration = 0;
		for (int i = 0; i < legs.length(); i++) {
			JSONObject leg = legs.getJSONObject(i);
			// Leg values are in meters and seconds.
			distance += leg.getJSONObject("distance").getInt("value");
			duration += leg.getJSONObject("duration").getInt("value");
		}

		ArrayList<Integer> points = new ArrayList<Integer>();
		JSONObject overview = first.optJSONObject("overview_polyline");
		if (overview != null) {
			// getString throws if the overview has no points key.
			decodePolyline(overview.getString("points"), points);
		} else {
			// Without a polyline the legs' end points give a coarse route.
			for (int i = 0; i < legs.length(); i++) {
				JSONObject leg = legs.getJSONObject(i);
				// Each leg starts where the previous one ended, so only the first start is added.
				if (i == 0) {
					addLocation(leg.getJSONObject("start_location"), points);
				}
				addLocation(leg.getJSONObject("end_location"), points);
			}
		}

		// Set only after all parsing succeeded, so a failed reply leaves the route unchanged.
		route.mDistance = distance;
		route.mEstDuration = duration;
		// Reuses the caller's list when it has one, so earlier points are replaced, not appended
		// to.
		if (route.mRoutePoints == null) {
			route.mRoutePoints = new ArrayList<Integer>();
		} else {
			route.mRoutePoints.clear();
		}
		route.mRoutePoints.addAll(points);
	}

	static void addLocation(JSONObject location, ArrayList<Integer> points) throws JSONException {
		// Lat before lng, the same order as the decoded polyline.
		points.add(FixCoords.toFixed(location.getDouble("lat")));
		points.add(FixCoords.toFixed(location.getDouble("lng")));
	}

	/**
	 * Each point is a lat and a lon delta to the previous point.
	 */
	static void decodePolyline(String encoded, ArrayList<Integer> points) throws IOException {
		// Polyline chars are ASCII, so each byte read is one char of the string.
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(encoded.getBytes("US-ASCII")));
		int lat = 0;
		int lon = 0;
		while (input.available() > 0) {
			lat += PolyLineUtils.decodeSignedNumber(input);
			lon += PolyLineUtils.decodeSignedNumber(input);
			// E.g. an encoded 5212345 becomes 52123450 in route fixed point.
			points.add(lat * POLYLINE_TO_FIXED);
			points.add(lon * POLYLINE_TO_FIXED);
		}
	}
}
