// Stand-in for the dispatch server's /TaxiServer/providers and /TaxiServer/Places services (not the app's code): providers with fares and capacities for a query, and the place lists.
package standin.server;

import com.cyridor.datatypes.ProviderRating;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.Result;
import com.cyridor.geo.GeoHelper;
import com.cyridor.job.requirement.Requirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DirectoryApi extends Wire.JsonApi {
	static final int PLACE_LIST_MAX = 20;
	static final double PLACE_RANGE_M = 50000;

	private final boolean placesService;

	DirectoryApi(World world, boolean placesService) {
		super(world);
		this.placesService = placesService;
	}

	@Override
	JSONObject answer(Wire.Call c) throws Wire.Fail, JSONException {
		return placesService ? places(c) : providers(c);
	}

	// ------------------------------------------------------------------ providers

	private JSONObject providers(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		switch (c.method) {
		case "query":
			return query(d, c.now);
		case "caps":
			return caps(d, c.now);
		case "multiple": {
			JSONArray ids = d.optJSONArray("ids");
			JSONArray out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				World.Company co = world.companyByProvider(ids.optLong(i));
				if (co != null) {
					out.put(co.provider.toJSONObject());
				}
			}
			return new JSONObject().put("providers", out);
		}
		case "call":
			return report("providercall", d, c.now);
		case "reporterror":
			return report("providererror", d, c.now);
		case "suggestprovider":
			return report("providersuggestion", d, c.now);
		case "rateprovider":
		case "rateride": {
			JSONObject r = d.optJSONObject("rateprovider".equals(c.method) ? "providerrating" : "riderating");
			if (r == null) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "no rating");
			}
			World.Company co = world.companyByProvider(r.optLong("providerid"));
			int service = r.optInt("service"), value = r.optInt("value");
			if (co == null || service < 0 || service > 5 || value < 0 || value > 5) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "bad rating");
			}
			ProviderRating pr = co.provider.mRating;
			pr.service = Math.round((pr.service * (float) pr.ratings + service) / (pr.ratings + 1));
			pr.value = Math.round((pr.value * (float) pr.ratings + value) / (pr.ratings + 1));
			pr.ratings++;
			report(c.method, d, c.now);
			return new JSONObject().put("provider", co.provider.toJSONObject());
		}
		default:
			throw unknown(c);
		}
	}

	private JSONObject report(String kind, JSONObject d, long now) throws JSONException {
		JSONObject r = new JSONObject().put("kind", kind).put("id", world.newId()).put("ts", now).put("data", d);
		world.providerReports.add(r);
		return new JSONObject().put("id", r.getLong("id"));
	}

	private static Coords coords(JSONObject o) {
		return o == null ? new Coords() : new Coords(o);
	}

	/** Companies that serve the pick-up, the branded one ("cid") first. */
	private List<World.Company> serving(Coords from, int preferred) {
		List<World.Company> list = new ArrayList<World.Company>();
		if (!world.inServiceArea(from)) {
			return list;
		}
		for (World.Company co : world.companies.values()) {
			if (co.id == preferred) {
				list.add(0, co);
			} else {
				list.add(co);
			}
		}
		return list;
	}

	private JSONObject query(JSONObject d, long now) throws Wire.Fail, JSONException {
		Coords from = coords(d.optJSONObject("location"));
		if (!from.isValid()) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "no location");
		}
		Coords to = coords(d.optJSONObject("tolocation"));
		int vtype = 0, passengers = 1, bags = 0;
		long when = 0;
		JSONObject job = d.optJSONObject("job");
		if (job != null) {
			try {
				ClientJob cj = new ClientJob(job);
				BaseJob.Extra extra = cj.getExtra();
				if (extra != null) {
					vtype = extra.mVehicleType;
					passengers = Math.max(1, extra.getJsonTags().optInt("passengers", 1));
					bags = Math.max(0, extra.getJsonTags().optInt("bags", 0));
				}
				when = cj.mScheduledWhen != 0 ? cj.mScheduledWhen : World.whenText(job.optString("when_text", ""));
				if (!to.isValid() && cj.getRoute() != null && cj.getRoute().mTo != null) {
					to = new Coords(cj.getRoute().mTo);
				}
			} catch (JSONException ignore) {
				// A query without a readable job is answered for one passenger.
			}
		}
		JSONArray providers = new JSONArray(), infos = new JSONArray();
		JSONObject procs = new JSONObject(), options = new JSONObject();
		for (World.Company co : serving(from, d.optInt("cid"))) {
			providers.put(co.provider.toJSONObject());
			String pidx = Integer.toString(co.provider.mIdx);
			procs.put(pidx, co.processor);
			JSONObject types = new JSONObject();
			for (int type : new int[] { Trips.PAY_CASH, Trips.PAY_BILLED, Trips.PAY_CARD, Trips.PAY_VOUCHER, Trips.PAY_ETICKET }) {
				boolean offered = false;
				for (int m : co.provider.mPaymentMethods) {
					offered |= m == type;
				}
				types.put(Integer.toString(type), new JSONObject().put("choice", offered));
			}
			options.put(pidx, new JSONObject().put("types", types));

			JSONObject info = new JSONObject().put("pid", co.provider.mId);
			World.VType type = null;
			for (World.Vehicle v : co.vehicles) {
				World.VType t = world.vtypes.get(v.type);
				if ((vtype == 0 || v.type == vtype) && passengers <= t.seats && bags <= t.luggage && (type == null || t.fareFactor < type.fareFactor)) {
					type = t;
				}
			}
			if (type != null && to.isValid()) {
				double straight = World.distance(from, to);
				long fare = co.fare(GeoHelper.estimateDistance((float) straight), GeoHelper.estimateDrivingTime((float) straight), type);
				info.put("fare", new JSONObject().put("pid", co.provider.mId).put("price", fare / 1000.0).put("currency", co.currency).put("type", 0));
			}
			World.Vehicle v = type != null ? world.nearestFree(co, from, vtype, passengers, bags, 0, now) : null;
			if (when != 0 || v != null) {
				long ewhen = when != 0 ? when
						: now + world.realMs(Trips.ASSIGN_DELAY_S) + world.realMs(Trips.legSeconds(world.position(v, now), from));
				info.put("slot", new JSONObject().put("pid", co.provider.mId).put("ewhen", ewhen).put("tzo", world.tzoSeconds(ewhen)));
			}
			JSONArray reqs = Requirement.listToJson(world.requirements(from, to));
			if (reqs != null) {
				info.put("req", new JSONObject().put("r", reqs));
			}
			infos.put(info);
		}
		return new JSONObject().put("providers", providers).put("infos", infos).put("cardpay", new JSONObject().put("pidx_to_proc", procs))
				.put("pidx_to_payment_options", options).put("splash", -1).put("ts", now);
	}

	private JSONObject caps(JSONObject d, long now) throws Wire.Fail, JSONException {
		Coords from = coords(d.optJSONObject("location"));
		if (!from.isValid()) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "no location");
		}
		JSONArray pcaps = new JSONArray(), providers = new JSONArray();
		for (World.Company co : serving(from, d.optInt("cid"))) {
			JSONArray types = new JSONArray(), versions = new JSONArray();
			List<Integer> seen = new ArrayList<Integer>();
			for (World.Vehicle v : co.vehicles) {
				if (seen.contains(v.type)) {
					continue;
				}
				seen.add(v.type);
				World.VType t = world.vtypes.get(v.type);
				types.put(new JSONObject().put("id", t.id).put("name", t.name));
				versions.put(new JSONObject().put("type", t.id).put("seats", t.seats).put("luggage", t.luggage).put("wc", t.wc));
			}
			pcaps.put(new JSONObject().put("pidx", co.provider.mIdx).put("company_id", co.id).put("vehicle_types", types)
					.put("vehicle_versions", versions));
			providers.put(co.provider.toJSONObject());
		}
		return new JSONObject().put("pcaps", pcaps).put("providers", providers).put("ts", now);
	}

	// ------------------------------------------------------------------ places

	private JSONObject places(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		if ("suggestplace".equals(c.method)) {
			JSONObject s = d.optJSONObject("placesuggestion");
			if (s == null || s.optString("name", "").trim().isEmpty()) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "no place");
			}
			Coords at = new Coords(s.optDouble("lon", 0), s.optDouble("lat", 0));
			if (!at.isValid() || Double.isNaN(at.lat) || Double.isNaN(at.lon)) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "no location");
			}
			String name = s.getString("name").trim();
			World.Place p = new World.Place(world.newId(), name, name, at, s.optString("tags", ""), c.session != null ? c.session.account.id : 0);
			world.places.add(p);
			return new JSONObject().put("place", p.toJSON());
		}
		final Coords at = coords(d.optJSONObject("location"));
		final String text = d.optString("tags", "").trim();
		List<World.Place> list = new ArrayList<World.Place>();
		for (World.Place p : world.places) {
			if ((!at.isValid() || World.distance(at, p.loc) <= PLACE_RANGE_M) && (!"query".equals(c.method) || text.isEmpty() || p.matches(text))) {
				list.add(p);
			}
		}
		final boolean byPickups;
		switch (c.method) {
		case "query":
			byPickups = false;
			break;
		case "popular":
			byPickups = true;
			break;
		case "populardest":
			byPickups = false;
			break;
		default:
			throw unknown(c);
		}
		final boolean byCount = !"query".equals(c.method);
		Collections.sort(list, new Comparator<World.Place>() {
			@Override
			public int compare(World.Place a, World.Place b) {
				if (byCount) {
					int ca = byPickups ? a.pickups : a.drops, cb = byPickups ? b.pickups : b.drops;
					if (ca != cb) {
						return cb - ca;
					}
				}
				return at.isValid() ? Double.compare(World.distance(at, a.loc), World.distance(at, b.loc)) : a.name.compareTo(b.name);
			}
		});
		JSONArray out = new JSONArray();
		for (World.Place p : list.subList(0, Math.min(PLACE_LIST_MAX, list.size()))) {
			out.put(p.toJSON());
		}
		return new JSONObject().put("places", out);
	}
}
