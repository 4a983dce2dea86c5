// Stand-in for the dispatch server's /TaxiServer/booker service (not the app's code): bookings, offers, job lists, vehicles and drivers, ratings, receipts and the job tracker.
package standin.server;

import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookerApi extends Wire.JsonApi {
	static final int CLOSED_LIST_MAX = 50;

	BookerApi(World world) {
		super(world);
	}

	@Override
	JSONObject answer(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		Trips trips = world.trips;
		World.Account a = c.account();
		switch (c.method) {
		case "addjob": {
			JSONObject job = d.optJSONObject("job");
			if (job == null) {
				throw new Wire.Fail(Result._INCOMPLETE_JOB, "no job");
			}
			Trips.Trip t = trips.book(a, job, c.now);
			return new JSONObject().put("job", trips.jobJSON(t)).put("ts", c.now);
		}
		case "canceljob": {
			Trips.Trip t = trips.owned(a, d.optLong("jid"));
			trips.cancel(t, c.now);
			return new JSONObject().put("job", trips.jobJSON(t)).put("ts", c.now);
		}
		case "job":
			return new JSONObject().put("job", trips.jobJSON(trips.owned(a, d.optLong("id")))).put("ts", c.now);
		case "openjobs":
			return jobList(a, true, d.optLong("ts", 0), c.now);
		case "closedjobs":
			return jobList(a, false, 0, c.now);
		case "openjobtimes": {
			JSONArray list = new JSONArray();
			for (Trips.Trip t : trips.jobs.values()) {
				if (t.owner == a && t.open()) {
					list.put(new JSONObject().put("id", t.job.mId).put("company_id", t.company.id)
							.put("ewhen", trips.estimatedPickup(t, c.now)));
				}
			}
			return new JSONObject().put("jobs", list).put("ts", c.now);
		}
		case "actjobstates": {
			JSONArray list = new JSONArray();
			for (Trips.Trip t : trips.jobs.values()) {
				if (t.owner == a && t.open()) {
					list.put(new JSONObject().put("id", t.job.mId).put("state", t.state()).put("vehicle", t.job.mState.mAssignedVehicle));
				}
			}
			return new JSONObject().put("jobs", list).put("ts", c.now);
		}
		case "pendingjob":
			return pending(a, d, c.now);
		case "offerjob":
			return new JSONObject().put("offerid", trips.offer(a, d, c.now).id);
		case "canceloffer": {
			Trips.Offer o = trips.offers.get(d.optInt("offerid"));
			if (o == null || o.owner != a) {
				throw new Wire.Fail(Result._JOBOFFER_EXPIRED, "no offer " + d.optInt("offerid"));
			}
			trips.cancelOffer(o, c.now);
			return new JSONObject().put("offerid", o.id);
		}
		case "assignedvinfos":
			return assignedVehicles(a, d, c.now);
		case "jobvehicle": {
			Trips.Trip t = trips.owned(a, d.optLong("jobid"));
			if (t.vehicle == null) {
				throw new Wire.Fail(0, "no vehicle assigned yet");
			}
			FixCoords loc = new FixCoords(world.position(t.vehicle, c.now));
			return new JSONObject().put("vehicle", t.vehicle.info(world, true).toJSON()).put("loc", loc.toJSON())
					.put("b", world.heading(t.vehicle, c.now));
		}
		case "job_driver": {
			Trips.Trip t = trips.owned(a, d.optLong("job_id"));
			if (t.vehicle == null) {
				throw new Wire.Fail(0, "no driver assigned yet");
			}
			return new JSONObject().put("driver", t.vehicle.driver.toJSON());
		}
		case "driver_avatar": {
			World.Vehicle v = world.vehicleByDriver(d.optLong("driver_id"));
			if (v == null) {
				throw new Wire.Fail(0, "no driver " + d.optLong("driver_id"));
			}
			return new JSONObject().put("avatar", v.avatar);
		}
		case "setjobrating": {
			JSONObject r = d.optJSONObject("job_rating");
			if (r == null) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "no job_rating");
			}
			Trips.Trip t = trips.owned(a, r.optLong("job_id"));
			// The app's scale: 20 per star (1 to 5 stars: 20 to 100); 0 is no rating.
			int rating = r.optInt("rating");
			if (t.open() || t.vehicle == null || rating < 1 || rating > 100) {
				throw new Wire.Fail(0, "job cannot be rated");
			}
			t.rating = new JSONObject().put("job_id", t.job.mId).put("rating", rating).put("comment", r.optString("comment", ""));
			return new JSONObject().put("job_id", t.job.mId);
		}
		case "jobrating": {
			Trips.Trip t = trips.owned(a, d.optLong("job_id"));
			// A job not rated yet has the rating 0, which the app takes as "not rated".
			JSONObject rating = t.rating != null ? t.rating
					: new JSONObject().put("job_id", t.job.mId).put("rating", 0).put("comment", "");
			return new JSONObject().put("job_rating", rating);
		}
		case "fare_receipt": {
			Trips.Trip t = trips.owned(a, d.optLong("job_id"));
			if (t.receipt == null) {
				throw new Wire.Fail(0, "no receipt yet");
			}
			return new JSONObject().put("receipt", Trips.mapped(t.receipt));
		}
		case "email-receipt": {
			Trips.Trip t = trips.owned(a, d.optLong("job_id"));
			if (t.receipt == null) {
				throw new Wire.Fail(0, "no receipt yet");
			}
			t.emailedAt = c.now;
			world.send("email", a.profile.mEmail, "Receipt for job " + t.job.mId + ": " + t.company.currency + " "
					+ String.format(java.util.Locale.ROOT, "%.2f", t.fareDue / 1000.0), c.now);
			return new JSONObject().put("job_id", t.job.mId).put("email", a.profile.mEmail);
		}
		case "job-tracker-token": {
			Trips.Trip t = trips.owned(a, d.optLong("job_id"));
			if (t.trackToken == null) {
				t.trackToken = world.token(10);
			}
			return new JSONObject().put("token", t.trackToken).put("track_url", baseUrl(c.exchange) + "/track/" + t.trackToken);
		}
		case "validate_pay_instruction":
			return validatePayment(d);
		case "company-info": {
			World.Company co = world.companies.get(d.optInt("company_id", d.optInt("cid")));
			if (co == null) {
				throw new Wire.Fail(0, "no company");
			}
			return new JSONObject().put("company", new JSONObject().put("id", co.id).put("name", co.name).put("phone", co.phone));
		}
		default:
			throw unknown(c);
		}
	}

	static String baseUrl(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
		}
		return (ex instanceof HttpsExchange ? "https://" : "http://") + host;
	}

	private JSONObject jobList(World.Account a, boolean open, long since, long now) throws JSONException {
		List<Trips.Trip> list = new ArrayList<Trips.Trip>();
		for (Trips.Trip t : world.trips.jobs.values()) {
			if (t.owner != a) {
				continue;
			}
			// Open jobs since a stamp also carry the ones that closed since, so the app sees the end.
			if (open ? (since == 0 ? t.open() : t.stamp > since) : !t.open()) {
				list.add(t);
			}
		}
		int from = open ? 0 : Math.max(0, list.size() - CLOSED_LIST_MAX);
		JSONArray jobs = new JSONArray();
		for (Trips.Trip t : list.subList(from, list.size())) {
			jobs.put(world.trips.jobJSON(t));
		}
		return new JSONObject().put("jobs", jobs).put("ts", now);
	}

	private JSONObject pending(World.Account a, JSONObject d, long now) throws JSONException {
		Trips trips = world.trips;
		long since = d.optLong("ts", 0);
		JSONObject reply = new JSONObject().put("ts", now);
		Trips.Offer o = trips.currentOffer(a);
		if (o != null) {
			reply.put("pjob", trips.offerJSON(o));
		}
		long target = d.optLong("ajib", 0);
		Trips.Trip t = target != 0 ? trips.jobs.get(target) : null;
		if (t != null && t.owner == a) {
			JSONObject active = new JSONObject();
			if (t.stamp > d.optLong("ajts", since)) {
				active.put("job", trips.jobJSON(t));
			}
			if (t.open() && t.vehicle != null && t.state() >= BaseJob.STATE_CALLOUT) {
				FixCoords p = new FixCoords(world.position(t.vehicle, now));
				active.put("vloc", new JSONArray().put(t.company.id).put(t.vehicle.vid).put(p.mLon).put(p.mLat)
						.put(world.heading(t.vehicle, now)));
			}
			reply.put("active", active);
		}
		Trips.Trip changed = null;
		for (Trips.Trip j : trips.jobs.values()) {
			if (j.owner == a && j != t && j.stamp > since && (changed == null || j.stamp > changed.stamp)) {
				changed = j;
			}
		}
		if (changed != null) {
			reply.put("cjob", trips.jobJSON(changed));
		}
		return reply;
	}

	private JSONObject assignedVehicles(World.Account a, JSONObject d, long now) throws JSONException {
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
				if (v != null && drivesFor(a, v)) {
					vs.put(v.info(world, true).toJSON());
				}
			}
			out.put(new JSONObject().put("cid", company.id).put("name", company.name).put("vs", vs));
		}
		return new JSONObject().put("co", out);
	}

	/** A vehicle's driver is shown only to a client the vehicle drives or drove for. */
	private boolean drivesFor(World.Account a, World.Vehicle v) {
		for (Trips.Trip t : world.trips.jobs.values()) {
			if (t.owner == a && t.vehicle == v) {
				return true;
			}
		}
		for (Trips.Offer o : world.trips.offers.values()) {
			for (long[] r : o.replies) {
				if (o.owner == a && r[0] == v.company.id && r[1] == v.vid) {
					return true;
				}
			}
		}
		return false;
	}

	/** Checks the e-tickets of a payment; the answer lists one verification per e-ticket instruction. */
	private JSONObject validatePayment(JSONObject d) throws JSONException {
		JSONObject info = d.optJSONObject("pay_info");
		JSONArray list = info != null ? info.optJSONArray("instructions") : null;
		JSONArray verify = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject inst = list.optJSONObject(i);
			if (inst == null || inst.optInt("@t", -1) != Trips.PAY_ETICKET) {
				continue;
			}
			String result = world.trips.eticketResult(Trips.instructionData(inst).optString("code", ""));
			verify.put(new JSONObject().put("@type", "31").put("index", i).put("result", result == null ? "ok" : result));
		}
		return new JSONObject().put("verify_list", verify);
	}
}
