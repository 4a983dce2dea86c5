// Stand-in for the Google-shaped map web services the code calls (not the app's code): geocoding (by point, name and place id), place autocomplete and details, and directions as one straight leg, all from the stand-in's own place list.
package standin.server;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.GeoHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapsApi implements HttpHandler {
	static final double NEAR_M = 150;
	static final double REVERSE_RANGE_M = 5000;
	static final int MAX_RESULTS = 5;

	private final World world;

	MapsApi(World world) {
		this.world = world;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// No API key is read or checked here, whereas Google's web services answer REQUEST_DENIED
		// when the key is missing or invalid.
		Map<String, String> q = Wire.query(ex.getRequestURI().getRawQuery());
		try {
			JSONObject reply;
			synchronized (world) {
				if (path.endsWith("/geocode/json")) {
					reply = geocode(q);
				} else if (path.endsWith("/place/autocomplete/json")) {
					reply = autocomplete(q);
				} else if (path.endsWith("/place/details/json")) {
					reply = details(q);
				} else if (path.endsWith("/directions/json")) {
					reply = directions(q);
				} else {
					Wire.notFound(ex);
					return;
				}
			}
			Wire.json(ex, 200, reply);
		} catch (JSONException e) {
			Wire.send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	static JSONObject latLng(Coords c) throws JSONException {
		return new JSONObject().put("lat", c.lat).put("lng", c.lon);
	}

	/** "lat,lng" as a point, or null. */
	static Coords point(String s) {
		if (s == null || !s.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
			return null;
		}
		double[] p = World.parsePair(s);
		return new Coords(p[1], p[0]);
	}

	/** The middle of two corners "lat,lng|lat,lng", or null. */
	static Coords middle(String corners) {
		int bar = corners != null ? corners.indexOf('|') : -1;
		Coords sw = bar >= 0 ? point(corners.substring(0, bar)) : null;
		Coords ne = bar >= 0 ? point(corners.substring(bar + 1)) : null;
		return sw != null && ne != null ? World.lerp(sw, ne, 0.5) : null;
	}

	private JSONObject result(World.Place p) throws JSONException {
		// Every result gets location_type ROOFTOP, a fixed viewport of 150 m each way and only
		// street, locality and country components, whereas Google's Geocoding API sets these from
		// the actual match.
		JSONObject geometry = new JSONObject().put("location", latLng(p.loc)).put("location_type", "ROOFTOP")
				.put("viewport", viewport(p.loc, 150));
		JSONArray components = new JSONArray();
		components.put(component(p.address, "street_address"));
		components.put(component(world.city, "locality"));
		components.put(component(world.country, "country"));
		return new JSONObject().put("place_id", p.placeId()).put("name", p.name).put("formatted_address", world.formatted(p))
				.put("geometry", geometry).put("address_components", components).put("types", new JSONArray(Collections.singletonList(types(p))));
	}

	private static JSONObject component(String name, String type) throws JSONException {
		return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
	}

	private static String types(World.Place p) {
		return "address".equals(p.tags) ? "street_address" : "point_of_interest";
	}

	private static JSONObject viewport(Coords c, double m) throws JSONException {
		return new JSONObject().put("northeast", latLng(World.offset(c, m, m))).put("southwest", latLng(World.offset(c, -m, -m)));
	}

	private List<World.Place> byDistance(final Coords at, List<World.Place> list) {
		Collections.sort(list, new Comparator<World.Place>() {
			@Override
			public int compare(World.Place a, World.Place b) {
				return Double.compare(World.distance(at, a.loc), World.distance(at, b.loc));
			}
		});
		return list;
	}

	private JSONObject geocode(Map<String, String> q) throws JSONException {
		JSONArray results = new JSONArray();
		if (q.containsKey("place_id")) {
			World.Place p = world.placeById(q.get("place_id"));
			if (p == null) {
				return status("ZERO_RESULTS").put("results", results);
			}
			return status("OK").put("results", results.put(result(p)));
		}
		if (q.containsKey("latlng")) {
			Coords at = point(q.get("latlng"));
			if (at == null) {
				return status("INVALID_REQUEST").put("results", results);
			}
			List<World.Place> near = new ArrayList<World.Place>();
			for (World.Place p : world.places) {
				if (World.distance(at, p.loc) <= REVERSE_RANGE_M) {
					near.add(p);
				}
			}
			byDistance(at, near);
			if (near.isEmpty()) {
				return status("ZERO_RESULTS").put("results", results);
			}
			World.Place nearest = near.get(0);
			double d = World.distance(at, nearest.loc);
			if (d > NEAR_M) {
				// The point itself, described by the nearest known place.
				String text = String.format(Locale.ROOT, "%d m %s of %s, %s", Math.round(d / 10) * 10,
						compass(World.bearing(nearest.loc, at)), nearest.name, world.city);
				results.put(new JSONObject().put("place_id", "standin-point-" + String.format(Locale.ROOT, "%.6f,%.6f", at.lat, at.lon))
						.put("formatted_address", text).put("geometry", new JSONObject().put("location", latLng(at))
								.put("location_type", "APPROXIMATE").put("viewport", viewport(at, 150)))
						.put("address_components", new JSONArray().put(component(world.city, "locality")).put(component(world.country, "country")))
						.put("types", new JSONArray().put("street_address")));
			}
			for (World.Place p : near.subList(0, Math.min(MAX_RESULTS, near.size()))) {
				results.put(result(p));
			}
			return status("OK").put("results", results);
		}
		String address = q.get("address");
		if (address == null || address.trim().isEmpty()) {
			return status("INVALID_REQUEST").put("results", results);
		}
		List<World.Place> found = new ArrayList<World.Place>();
		for (World.Place p : world.places) {
			if (p.matches(address.replace(world.city, ""))) {
				found.add(p);
			}
		}
		Coords centre = middle(q.get("bounds"));
		byDistance(centre != null ? centre : world.center, found);
		for (World.Place p : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
			results.put(result(p));
		}
		return status(found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
	}

	static String compass(int bearing) {
		String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		return names[((bearing + 22) % 360) / 45];
	}

	private JSONObject autocomplete(Map<String, String> q) throws JSONException {
		String input = q.get("input");
		JSONArray predictions = new JSONArray();
		if (input == null || input.trim().isEmpty()) {
			return status("INVALID_REQUEST").put("predictions", predictions);
		}
		List<World.Place> found = new ArrayList<World.Place>();
		for (World.Place p : world.places) {
			if (p.matches(input)) {
				found.add(p);
			}
		}
		// the Places web API's bias to a rectangle: locationbias=rectangle:south,west|north,east
		String bias = q.get("locationbias");
		Coords at = bias != null && bias.startsWith("rectangle:") ? middle(bias.substring("rectangle:".length())) : null;
		byDistance(at != null ? at : world.center, found);
		for (World.Place p : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
			String secondary = (p.name.equals(p.address) ? "" : p.address + ", ") + world.city;
			String description = p.name + ", " + secondary;
			int at0 = description.toLowerCase(Locale.ROOT).indexOf(input.trim().toLowerCase(Locale.ROOT));
			JSONArray matched = new JSONArray();
			if (at0 >= 0) {
				matched.put(new JSONObject().put("offset", at0).put("length", input.trim().length()));
			}
			JSONArray terms = new JSONArray();
			int offset = 0;
			for (String term : description.split(", ")) {
				terms.put(new JSONObject().put("offset", offset).put("value", term));
				offset += term.length() + 2;
			}
			predictions.put(new JSONObject().put("description", description).put("place_id", p.placeId())
					.put("structured_formatting", new JSONObject().put("main_text", p.name).put("secondary_text", secondary))
					.put("matched_substrings", matched).put("terms", terms).put("types", new JSONArray().put(types(p))));
		}
		return status(found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
	}

	private JSONObject details(Map<String, String> q) throws JSONException {
		String id = q.containsKey("placeid") ? q.get("placeid") : q.get("place_id");
		if (id == null) {
			return status("INVALID_REQUEST");
		}
		World.Place p = world.placeById(id);
		if (p == null) {
			return status("NOT_FOUND");
		}
		// The whole result is returned whatever the fields parameter asks for, unlike Google's
		// Place Details, which returns only the requested fields.
		return status("OK").put("result", result(p));
	}

	/** Origin or destination as "lat,lng", a place id ("place_id:..") or a name from the list. */
	private Coords where(String s) {
		if (s == null) {
			return null;
		}
		Coords c = point(s);
		if (c != null) {
			return c;
		}
		World.Place p = world.placeById(s.startsWith("place_id:") ? s.substring(9) : s);
		if (p == null) {
			for (World.Place candidate : world.places) {
				if (candidate.matches(s)) {
					p = candidate;
					break;
				}
			}
		}
		return p != null ? p.loc : null;
	}

	private String describe(Coords c) {
		World.Place p = world.nearestPlace(c);
		return p != null && World.distance(p.loc, c) <= NEAR_M ? world.formatted(p) : String.format(Locale.ROOT, "%.6f,%.6f", c.lat, c.lon);
	}

	private JSONObject directions(Map<String, String> q) throws JSONException {
		Coords from = where(q.get("origin"));
		Coords to = where(q.get("destination"));
		if (q.get("origin") == null || q.get("destination") == null) {
			return status("INVALID_REQUEST").put("routes", new JSONArray());
		}
		if (from == null || to == null) {
			return status("NOT_FOUND").put("routes", new JSONArray());
		}
		// The route is one straight leg with a single step, its distance and time estimated by
		// GeoHelper from the straight-line distance, unlike Google's Directions API, which follows
		// roads and usually gives many steps.
		double straight = World.distance(from, to);
		int metres = Math.round(GeoHelper.estimateDistance((float) straight));
		int seconds = Math.round(GeoHelper.estimateDrivingTime((float) straight));
		String polyline = encode(from, to);
		JSONObject distance = new JSONObject().put("value", metres).put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
		JSONObject duration = new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
		JSONObject step = new JSONObject().put("distance", distance).put("duration", duration).put("start_location", latLng(from))
				.put("end_location", latLng(to)).put("polyline", new JSONObject().put("points", polyline))
				.put("html_instructions", "Drive to " + describe(to)).put("travel_mode", "DRIVING");
		JSONObject leg = new JSONObject().put("distance", distance).put("duration", duration).put("start_location", latLng(from))
				.put("end_location", latLng(to)).put("start_address", describe(from)).put("end_address", describe(to))
				.put("steps", new JSONArray().put(step));
		Coords sw = new Coords(Math.min(from.lon, to.lon), Math.min(from.lat, to.lat));
		Coords ne = new Coords(Math.max(from.lon, to.lon), Math.max(from.lat, to.lat));
		JSONObject route = new JSONObject().put("summary", "Straight leg").put("legs", new JSONArray().put(leg))
				.put("overview_polyline", new JSONObject().put("points", polyline))
				.put("bounds", new JSONObject().put("northeast", latLng(ne)).put("southwest", latLng(sw)))
				.put("copyrights", "Stand-in").put("warnings", new JSONArray()).put("waypoint_order", new JSONArray());
		// geocoded_waypoints stays empty here, while Google's Directions API lists an entry for
		// the origin, each waypoint and the destination.
		return status("OK").put("routes", new JSONArray().put(route)).put("geocoded_waypoints", new JSONArray());
	}

	/** Google's encoded polyline (degrees times 1e5, lat before lng). */
	static String encode(Coords... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (Coords p : points) {
			long lat = Math.round(p.lat * 1e5), lng = Math.round(p.lon * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long v, StringBuilder sb) {
		long s = v < 0 ? ~(v << 1) : (v << 1);
		while (s >= 0x20) {
			sb.append((char) ((0x20 | (s & 0x1f)) + 63));
			s >>= 5;
		}
		sb.append((char) (s + 63));
	}
}
