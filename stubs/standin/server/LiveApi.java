// Stand-in for the dispatch server's /TaxiServer/live service (not the app's code): vehicle locations within bounds, public vehicle info and the app options.
package standin.server;

import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.Result;
import com.cyridor.devicetracker.datatypes.VehicleLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LiveApi extends Wire.JsonApi {
	LiveApi(World world) {
		super(world);
	}

	@Override
	JSONObject answer(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		switch (c.method) {
		case "vlocs":
			return locations(d, c.now);
		case "vinfos": {
			JSONArray asked = d.optJSONArray("co");
			JSONArray out = new JSONArray();
			for (int i = 0; asked != null && i < asked.length(); i++) {
				JSONObject co = asked.getJSONObject(i);
				World.Company company = world.companies.get(co.optInt("cid"));
				if (company == null) {
					continue;
				}
				JSONArray vs = new JSONArray();
				JSONArray vids = co.optJSONArray("vids");
				for (int j = 0; vids != null && j < vids.length(); j++) {
					World.Vehicle v = world.vehicle(company.id, vids.optInt(j));
					if (v != null) {
						vs.put(v.info(world, false).toJSON());
					}
				}
				out.put(new JSONObject().put("cid", company.id).put("name", company.name).put("vs", vs));
			}
			return new JSONObject().put("co", out);
		}
		case "app_options": {
			JSONObject app = BrandApi.passengerApp(world, d.optString("app_id", ""));
			if (app == null) {
				throw new Wire.Fail(0, "no passenger app " + d.optString("app_id", ""));
			}
			return app;
		}
		case "status": {
			int free = 0, busy = 0;
			for (World.Company co : world.companies.values()) {
				for (World.Vehicle v : co.vehicles) {
					if (v.job != 0) {
						busy++;
					} else {
						free++;
					}
				}
			}
			return new JSONObject().put("ts", c.now).put("free", free).put("busy", busy).put("jobs", world.trips.jobs.size());
		}
		default:
			throw unknown(c);
		}
	}

	/** Vehicles inside the asked bounds, each as [cid, vid, dlon, dlat, bearing] from the "ref" corner. */
	private JSONObject locations(JSONObject d, long now) throws Wire.Fail, JSONException {
		JSONObject b = d.optJSONObject("bounds");
		if (b == null) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "no bounds");
		}
		FixBounds bounds = new FixBounds(b);
		int minLon = Math.min(bounds.mMin.mLon, bounds.mMax.mLon), maxLon = Math.max(bounds.mMin.mLon, bounds.mMax.mLon);
		int minLat = Math.min(bounds.mMin.mLat, bounds.mMax.mLat), maxLat = Math.max(bounds.mMin.mLat, bounds.mMax.mLat);
		FixCoords ref = new FixCoords(minLon, minLat);
		int cid = d.optInt("cid", 0);
		JSONArray vlocs = new JSONArray();
		for (World.Company co : world.companies.values()) {
			if (cid > 0 && co.id != cid) {
				continue;
			}
			for (World.Vehicle v : co.vehicles) {
				if (v.suspended) {
					continue;
				}
				VehicleLocation vl = new VehicleLocation();
				vl.mCompanyId = co.id;
				vl.mVehicleId = v.vid;
				vl.mLocation = new FixCoords(world.position(v, now));
				vl.mBearing = world.heading(v, now);
				if (vl.mLocation.mLon >= minLon && vl.mLocation.mLon <= maxLon && vl.mLocation.mLat >= minLat && vl.mLocation.mLat <= maxLat) {
					vlocs.put(vl.toJSONArray(ref));
				}
			}
		}
		return new JSONObject().put("ref", ref.toJSON()).put("vlocs", vlocs).put("ts", now);
	}
}
