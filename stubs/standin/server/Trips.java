// Stand-in for the dispatch server's job handling (not the app's code): bookings, offers to a vehicle, the job's states over time, fares, receipts, card payments and the job's pushes to the rider's app.
package standin.server;

import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.common.cardpay.TripDetails;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.Result;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.devicetracker.protocol.json.JSONNotificationInterface.Action;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.dispatch.track.RouteSegmentRecorder;
import com.cyridor.geo.GeoHelper;
import com.cyridor.job.requirement.JobFieldRequirement;
import com.cyridor.job.requirement.Requirement;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Trips {
	// Simulated seconds; World.realMs turns them into wall-clock time.
	static final double ASSIGN_DELAY_S = 20;
	static final double WAIT_AT_PICKUP_S = 60;
	static final double MIN_LEG_S = 30;
	static final double NO_DESTINATION_TRIP_S = 600;
	static final double OFFER_REPLY_S = 15;
	static final double OFFER_LINGER_S = 60;
	static final double CHARGE_START_S = 15;
	static final double CHARGE_DECIDE_S = 30;
	/** Real time before a booked time at which a vehicle is sent. */
	static final long SCHEDULE_LEAD_MS = 15 * 60 * 1000L;
	static final long MIN_NOTICE_MS = 5 * 60 * 1000L;
	static final long MAX_NOTICE_MS = 30L * 24 * 3600 * 1000;
	static final double MAX_ROUTE_M = 200000;
	static final double MAX_OFFER_DISTANCE_M = 10000;
	static final int MAX_OPEN_JOBS = 5;

	// Offer states and vehicle replies (the app's JobOfferDefs)
	static final int OFFER_PENDING = 0, OFFER_ACCEPTED = 1;
	static final int REPLY_PENDING = 0, REPLY_ACCEPTED = 1, REPLY_CLIENTCANCEL = 3, REPLY_ASSIGNEDTOOTHER = 4,
			REPLY_NOTAVAILABLE = 11, REPLY_TOOFARAWAY = 12;

	// Payment instruction types (the app's PaymentType codes)
	static final int PAY_CASH = 0, PAY_BILLED = 10, PAY_CARD = 20, PAY_VOUCHER = 30, PAY_ETICKET = 31, PAY_NOT_SETTLED = 999;

	final World w;
	final Map<Long, Trip> jobs = new LinkedHashMap<Long, Trip>();
	final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	int nextOfferId = 1;

	Trips(World w) {
		this.w = w;
	}

	static final class Trip {
		ClientJob job;
		World.Account owner;
		World.Company company;
		long stamp;
		World.Vehicle vehicle;
		Coords pickup;
		Coords dropoff;
		boolean hasDest;
		int passengers, bags, wheelchairs, vtype;
		long tAssign, tArrive, tPickup, tDrop;
		Coords calloutStart;
		/** Forced vehicle (accepted offer); null lets the dispatcher choose. */
		World.Vehicle reserved;
		int payType = PAY_CASH;
		World.Card card;
		BaseAccount account;
		World.VoucherRec voucher;
		String eticket;
		long fareBase, fareDiscount, fareDue;
		double roadM, tripS;
		FareReceipt receipt;
		CardPay pay;
		JSONObject rating;
		String trackToken;
		long emailedAt;
		/** The GCM registration the booking named ("notify"), which gets the job's pushes; null for none. */
		String notify;

		boolean open() {
			return (job.mState.mStatus & BaseJob.STATUS_OPEN) != 0;
		}

		int state() {
			return job.mState.mState;
		}
	}

	static final class CardPay {
		int status = CardPayState.STATUS_REQUESTED;
		long timestamp;
		long requested;
		long closed;
		long base, extra, total;
		long tStart, tDecide;
		String transaction;
	}

	static final class Offer {
		int id;
		World.Account owner;
		ClientJob job;
		long stamp;
		int state = OFFER_PENDING;
		long jobId;
		long endAt;
		final List<long[]> replies = new ArrayList<long[]>(); // cid, vid, reply, decideAt
	}

	// ------------------------------------------------------------------ time

	void tick(long now) {
		for (Trip t : jobs.values()) {
			advance(t, now);
		}
		for (Offer o : new ArrayList<Offer>(offers.values())) {
			tickOffer(o, now);
		}
	}

	private void advance(Trip t, long now) {
		if (t.pay != null) {
			tickPay(t, now);
		}
		while (t.open()) {
			switch (t.state()) {
			case BaseJob.STATE_INACTIVE:
				if (now < t.tAssign || !assign(t, now)) {
					return;
				}
				break;
			case BaseJob.STATE_CALLOUT:
				if (now < t.tArrive) {
					return;
				}
				t.job.mState.mState = BaseJob.STATE_WAITING;
				t.job.mStateTimes.mTimeArrived = t.tArrive;
				t.stamp = now;
				push(t, Action.JOB_UPDATE);
				break;
			case BaseJob.STATE_WAITING:
				if (now < t.tPickup) {
					return;
				}
				t.job.mState.mState = BaseJob.STATE_POB;
				t.job.mStateTimes.mTimePickedUp = t.tPickup;
				t.stamp = now;
				push(t, Action.JOB_UPDATE);
				break;
			case BaseJob.STATE_POB:
				if (now < t.tDrop) {
					return;
				}
				deliver(t, now);
				break;
			default:
				return;
			}
		}
	}

	/** Sends a vehicle to the pick-up; false when none is free yet. */
	private boolean assign(Trip t, long now) {
		World.Vehicle v = t.reserved != null && t.reserved.job == 0 ? t.reserved
				: w.nearestFree(t.company, t.pickup, t.vtype, t.passengers, t.bags, t.wheelchairs, t.tAssign);
		if (v == null) {
			t.tAssign = now + w.realMs(ASSIGN_DELAY_S);
			return false;
		}
		long at = Math.min(now, Math.max(t.tAssign, t.job.mCreated));
		t.calloutStart = w.position(v, at);
		v.job = t.job.mId;
		t.vehicle = v;
		t.tAssign = at;
		t.tArrive = at + w.realMs(legSeconds(t.calloutStart, t.pickup));
		t.tPickup = Math.max(t.tArrive + w.realMs(WAIT_AT_PICKUP_S), t.job.mScheduledWhen);
		t.tripS = t.hasDest ? legSeconds(t.pickup, t.dropoff) : NO_DESTINATION_TRIP_S;
		t.tDrop = t.tPickup + w.realMs(t.tripS);
		t.job.mState.mState = BaseJob.STATE_CALLOUT;
		t.job.mState.mAssignedVehicle = v.vid;
		t.job.mStateTimes.mTimeStarted = at;
		t.job.mAccount.mAssignedDriver = v.driver.mId;
		t.job.mAccount.mAssignWhen = at;
		t.job.mAccount.mAcceptWhen = at;
		t.job.mAccount.mEstimatedWhen = t.tArrive;
		t.stamp = now;
		push(t, Action.JOB_UPDATE);
		return true;
	}

	static double legSeconds(Coords a, Coords b) {
		return Math.max(MIN_LEG_S, GeoHelper.estimateDrivingTime((float) World.distance(a, b)));
	}

	Coords tripEnd(Trip t) {
		return t.hasDest ? t.dropoff : World.offset(t.pickup, 2000, 2000);
	}

	/** Where the vehicle driving for its job is now. */
	Coords vehiclePosition(World.Vehicle v, long now) {
		Trip t = jobs.get(v.job);
		if (t == null || t.calloutStart == null) {
			return null;
		}
		switch (t.state()) {
		case BaseJob.STATE_CALLOUT:
			return World.lerp(t.calloutStart, t.pickup, (now - t.tAssign) / (double) Math.max(1, t.tArrive - t.tAssign));
		case BaseJob.STATE_WAITING:
			return t.pickup;
		case BaseJob.STATE_POB:
			return World.lerp(t.pickup, tripEnd(t), (now - t.tPickup) / (double) Math.max(1, t.tDrop - t.tPickup));
		default:
			return null;
		}
	}

	private void release(Trip t, long at) {
		World.Vehicle v = t.vehicle;
		if (v == null || v.job != t.job.mId) {
			return;
		}
		Coords end = w.position(v, at);
		v.job = 0;
		v.idleSince = at;
		// Puts the stand so that the circling continues from where the vehicle stopped.
		v.home = World.offset(end, -Math.sin(v.phase) * v.orbitM, -Math.cos(v.phase) * v.orbitM);
	}

	private void deliver(Trip t, long now) {
		Coords end = tripEnd(t);
		// Released while still on board, so the vehicle stays where the trip ended.
		release(t, t.tDrop);
		t.job.mState.mState = BaseJob.STATE_DELIVERED;
		t.job.mState.mStatus &= ~BaseJob.STATUS_OPEN;
		t.job.mStateTimes.mTimeDropOff = t.tDrop;
		t.job.mStateTimes.mClosed = t.tDrop;
		t.roadM = GeoHelper.estimateDistance((float) World.distance(t.pickup, end));
		World.VType type = w.vtypes.get(t.vehicle.type);
		t.fareBase = t.company.fare(t.roadM, t.tripS, type);
		t.fareDiscount = 0;
		if (t.voucher != null && t.voucher.valid(now)) {
			t.fareDiscount = t.voucher.discount(t.fareBase);
			t.voucher.used = true;
		}
		t.fareDue = t.fareBase - t.fareDiscount;
		if (t.eticket != null) {
			w.etickets.put(t.eticket, Boolean.TRUE);
		}
		if (t.payType == PAY_CARD && t.fareDue > 0) {
			t.pay = new CardPay();
			t.pay.base = t.fareDue;
			t.pay.total = t.fareDue;
			t.pay.requested = t.tDrop;
			t.pay.timestamp = now;
		} else {
			t.job.mAccount.mPricePaid = t.fareDue / 1000f;
		}
		t.receipt = receipt(t, end);
		w.countTrip(t.pickup, t.hasDest ? t.dropoff : null);
		t.stamp = now;
		push(t, Action.JOB_UPDATE);
		if (t.pay != null) {
			push(t, Action.CARDPAY_REQUEST, "user_id", Long.toString(t.owner.id), "user_email", t.owner.profile.mEmail,
					"status", Integer.toString(t.pay.status), "ts", Long.toString(t.pay.requested));
		}
	}

	/** Sends the job's push, as GcmMessageHandler reads it, to the booking's GCM registration through the GCM stand-in. */
	private void push(Trip t, Action action, String... keysAndValues) {
		if (t.notify == null) {
			return;
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("action", action.name);
		data.put("job_id", Long.toString(t.job.mId));
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		GoogleCloudMessaging.send(t.notify, data);
	}

	private FareReceipt receipt(Trip t, Coords end) {
		FareReceipt r = new FareReceipt();
		r.job_id = t.job.mId;
		r.order_id = t.job.mId;
		r.ts = t.tDrop;
		r.fare = new Fare();
		r.fare.tariff_id = "standard-" + t.company.id + "-" + t.vehicle.type;
		r.fare.currency = t.company.currency;
		FareComponent c = new FareComponent();
		c.id = FareComponentTypes.trip_meter.id;
		c.desc.title = FareComponentTypes.trip_meter.desc.title;
		c.desc.sub_title = String.format(Locale.ROOT, "%.1f km, %d min", t.roadM / 1000.0, Math.round(t.tripS / 60.0));
		c.sub = t.fareBase;
		c.dis = t.fareDiscount;
		c.tot = t.fareDue;
		r.fare.comps.add(c);
		r.discounted = t.fareDiscount > 0;
		r.payment = paymentReport(t);
		r.meta = new FareReceipt.Meta();
		RouteSegmentRecorder rec = new RouteSegmentRecorder();
		int steps = 20;
		for (int i = 0; i <= steps; i++) {
			Coords p = World.lerp(t.pickup, end, i / (double) steps);
			rec.addPoint(new FixCoords(p), (int) Math.round(t.tripS * i / steps) + 10);
		}
		r.meta.route = rec.buildRouteSegment();
		return r;
	}

	private PaymentReport paymentReport(Trip t) {
		PaymentReport p = new PaymentReport();
		p.currency = t.company.currency;
		if (t.fareDiscount > 0) {
			p.comps.add(entry(PAY_VOUCHER, "Voucher " + t.voucher.campaign.code, t.fareDiscount));
		}
		if (t.fareDue > 0) {
			int type = t.payType;
			if (type == PAY_CARD && (t.pay == null || t.pay.status != CardPayState.STATUS_AUTHORIZED)) {
				type = PAY_NOT_SETTLED;
			}
			p.comps.add(entry(type, type == PAY_CARD ? t.card.brand + " " + t.card.masked : null, t.fareDue));
		}
		return p;
	}

	private static PaymentEntry entry(int type, String title, long amount) {
		PaymentEntry e = new PaymentEntry();
		e.type = type;
		e.desc.title = title;
		e.amount = amount;
		return e;
	}

	// ------------------------------------------------------------------ booking

	/** A new booking from "addjob"; throws the app's booker errors. */
	Trip book(World.Account owner, JSONObject jobJson, long now) throws Wire.Fail {
		ClientJob cj;
		try {
			cj = new ClientJob(jobJson);
		} catch (JSONException e) {
			throw new Wire.Fail(Result._INCOMPLETE_JOB, "job: " + e.getMessage());
		}
		if (cj.mScheduledWhen == 0) {
			cj.mScheduledWhen = World.whenText(jobJson.optString("when_text", ""));
		}
		Trip t = prepare(owner, cj, now);
		checkVehicle(t, now);
		JSONObject notify = jobJson.optJSONObject("notify");
		t.notify = notify != null ? notify.optString("data", null) : null;
		return create(t, now);
	}

	private Trip prepare(World.Account owner, ClientJob cj, long now) throws Wire.Fail {
		Route r = cj.getRoute();
		if (r == null || r.mFrom == null || !r.mFrom.isValid()) {
			throw new Wire.Fail(Result._INCOMPLETE_JOB, "no pick-up");
		}
		Trip t = new Trip();
		t.job = cj;
		t.owner = owner;
		t.company = cj.mCompanyId != 0 ? w.companies.get(cj.mCompanyId) : w.companies.values().iterator().next();
		if (t.company == null) {
			throw new Wire.Fail(Result._INCOMPLETE_JOB, "unknown company " + cj.mCompanyId);
		}
		if (w.requirePhoneVerification && owner.profile.mPhoneStatus != com.cyridor.devicetracker.datatypes.BaseClient.VerificationStatus.verified) {
			throw new Wire.Fail(Result._PHONE_VERIFICATION_REQUIRED, "phone not verified");
		}
		t.pickup = new Coords(r.mFrom);
		t.hasDest = r.mTo != null && r.mTo.isValid();
		t.dropoff = t.hasDest ? new Coords(r.mTo) : null;
		if (!w.inServiceArea(t.pickup)) {
			throw new Wire.Fail(Result._OUTSIDE_SERVICE_AREA, "pick-up outside the service area");
		}
		if (t.hasDest && World.distance(t.pickup, t.dropoff) > MAX_ROUTE_M) {
			throw new Wire.Fail(Result._ROUTE_TOO_LONG, "route too long");
		}
		if (cj.getExtra() == null) {
			cj.setExtra(new BaseJob.Extra());
		}
		JSONObject tags = cj.getExtra().getJsonTags();
		t.passengers = Math.max(1, tags.optInt("passengers", 1));
		t.bags = Math.max(0, tags.optInt("bags", 0));
		t.wheelchairs = Math.max(0, tags.optInt("wc", 0));
		t.vtype = cj.getExtra().mVehicleType;
		World.VType largest = t.company.largest(w);
		if (largest == null || t.passengers > largest.seats) {
			throw new Wire.Fail(Result._TOO_MANY_PASSENGERS, "too many passengers");
		}
		if (cj.mScheduledWhen != 0) {
			if (cj.mScheduledWhen < now + MIN_NOTICE_MS) {
				throw new Wire.Fail(Result._TOO_SHORT_NOTICE, "too short notice");
			}
			if (cj.mScheduledWhen > now + MAX_NOTICE_MS) {
				throw new Wire.Fail(Result._TOO_LONG_NOTICE, "too long notice");
			}
		}
		int open = 0;
		for (Trip o : jobs.values()) {
			if (o.owner == owner && o.open()) {
				open++;
				if (cj.mScheduledWhen == 0 && o.job.mScheduledWhen == 0) {
					throw new Wire.Fail(Result._MULTIPLE_ASAP_JOBS, "an immediate booking is already open");
				}
			}
		}
		if (open >= MAX_OPEN_JOBS) {
			throw new Wire.Fail(Result._MULTIPLE_ACTIVE_JOBS, "too many open bookings");
		}
		readPayment(t, tags.optJSONArray("clients"), now);
		checkRequirements(w.requirements(t.pickup, t.dropoff), tags);
		return t;
	}

	/** Refuses a job that lacks a value the requirements ask for, or has one they do not permit. */
	private static void checkRequirements(List<Requirement> reqs, JSONObject tags) throws Wire.Fail {
		for (int i = 0; reqs != null && i < reqs.size(); i++) {
			JobFieldRequirement r = (JobFieldRequirement) reqs.get(i);
			String value = fieldValue(tags, r);
			if (value.isEmpty() && !r.mOptional) {
				throw new Wire.Fail(Result._REQUIRED_JOBFIELD_MISSING, r.mField + " missing");
			}
			if (!value.isEmpty() && !r.mPermitted.isEmpty() && !r.mPermitted.contains(value)) {
				throw new Wire.Fail(Result._REQUIRED_JOBFIELD_INVALID, r.mField + " " + value + " not permitted");
			}
		}
	}

	/**
	 * A required field's value in the job's tags, as the app's booking puts it there: "flight" of
	 * node "from" is nodes.from.flight, "extra.acc_extra.cost_code" is acc_extra.cost_code.
	 */
	private static String fieldValue(JSONObject tags, JobFieldRequirement r) {
		String path = (r.mNode != null ? "nodes." + r.mNode + "." : "") + (r.mField.startsWith("extra.") ? r.mField.substring(6) : r.mField);
		Object o = tags;
		for (String key : path.split("\\.")) {
			o = o instanceof JSONObject ? ((JSONObject) o).opt(key) : null;
		}
		return o == null || o == JSONObject.NULL ? "" : o.toString().trim();
	}

	private void checkVehicle(Trip t, long now) throws Wire.Fail {
		boolean fits = false;
		for (World.Vehicle v : t.company.vehicles) {
			World.VType vt = w.vtypes.get(v.type);
			fits |= (t.vtype == 0 || v.type == t.vtype) && t.passengers <= vt.seats && t.bags <= vt.luggage && t.wheelchairs <= vt.wc;
		}
		if (!fits || (t.job.mScheduledWhen == 0
				&& w.nearestFree(t.company, t.pickup, t.vtype, t.passengers, t.bags, t.wheelchairs, now) == null)) {
			throw new Wire.Fail(Result._NO_AVAILABLE_VEHICLE, "no vehicle available");
		}
	}

	/** Reads the payment instructions the app puts in the job's client list. */
	private void readPayment(Trip t, JSONArray clients, long now) throws Wire.Fail {
		if (clients == null) {
			return;
		}
		for (int i = 0; i < clients.length(); i++) {
			JSONObject client = clients.optJSONObject(i);
			JSONObject payInfo = client != null ? client.optJSONObject("pay_info") : null;
			JSONArray list = payInfo != null ? payInfo.optJSONArray("instructions") : null;
			if (list == null) {
				continue;
			}
			for (int j = 0; j < list.length(); j++) {
				JSONObject inst = list.optJSONObject(j);
				if (inst == null) {
					continue;
				}
				int type = inst.optInt("@t", -1);
				JSONObject data = instructionData(inst);
				switch (type) {
				case PAY_CASH:
					t.payType = PAY_CASH;
					break;
				case PAY_BILLED: {
					long id = data.optLong("account_id");
					for (BaseAccount a : t.owner.companyAccounts) {
						if (a.mId == id && a.mCompanyId == t.company.id) {
							t.account = a;
						}
					}
					if (t.account == null) {
						throw new Wire.Fail(Result._INVALID_ACCOUNT, "no billing account " + id);
					}
					checkRequirements(t.account.mReqs, t.job.getExtra().getJsonTags());
					t.payType = PAY_BILLED;
					break;
				}
				case PAY_CARD: {
					long cardId = data.optLong("card_id");
					for (World.Card c : t.owner.cards) {
						if (c.id == cardId) {
							t.card = c;
						}
					}
					if (t.card == null) {
						throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "unknown card " + cardId);
					}
					t.payType = PAY_CARD;
					break;
				}
				case PAY_VOUCHER: {
					long id = data.optLong("voucher_id");
					for (World.VoucherRec v : t.owner.vouchers) {
						if (v.id == id && v.valid(now) && v.campaign.companyId == t.company.id) {
							t.voucher = v;
						}
					}
					if (t.voucher == null) {
						throw new Wire.Fail(Result._INVALID_PAYMENT_INSTRUCTION, "voucher " + id + " not usable");
					}
					break;
				}
				case PAY_ETICKET: {
					String code = data.optString("code", "");
					if (eticketResult(code) != null) {
						throw new Wire.Fail(Result._INVALID_PAYMENT_INSTRUCTION, "e-ticket " + code + " not usable");
					}
					t.eticket = code;
					t.payType = PAY_ETICKET;
					break;
				}
				default:
					throw new Wire.Fail(Result._INVALID_PAYMENT_INSTRUCTION, "payment type " + type);
				}
			}
		}
	}

	/** The instruction's data, which the app sends as an object or as JSON text. */
	static JSONObject instructionData(JSONObject inst) {
		Object d = inst.opt("data");
		if (d instanceof JSONObject) {
			return (JSONObject) d;
		}
		if (d instanceof String) {
			try {
				return new JSONObject((String) d);
			} catch (JSONException ignore) {
			}
		}
		return new JSONObject();
	}

	/** null when the e-ticket can pay, else the app's ETicketApi result name. */
	String eticketResult(String code) {
		if (code == null || !code.matches("[A-Za-z0-9]{4,16}")) {
			return "malformed_code";
		}
		Boolean used = w.etickets.get(code.toUpperCase(Locale.ROOT));
		if (used == null) {
			return "no_match";
		}
		return used ? "already_used" : null;
	}

	private Trip create(Trip t, long now) throws Wire.Fail {
		ClientJob cj = t.job;
		cj.mId = w.newId();
		cj.mCompanyId = t.company.id;
		cj.mCreated = now;
		cj.mState = new BaseJob.State();
		cj.mStateTimes = new BaseJob.StateTimes();
		cj.mClient = new BaseJob.ClientInfo();
		cj.mClient.mClientId = t.owner.id;
		cj.mClient.mClientName = t.owner.username();
		cj.mClient.mClientPhone = t.owner.profile.mPhoneNumber;
		if (cj.mAccount == null) {
			cj.mAccount = new BaseJob.Account();
		}
		cj.mAccount.mCreator = (int) t.owner.id;
		cj.mAccount.mTariffCat = t.vtype;
		cj.mAccount.mPaymentType = t.payType;
		if (t.account != null) {
			cj.mAccount.mAccountId = t.account.mId;
		}
		Route r = cj.getRoute();
		if (t.hasDest) {
			double straight = World.distance(t.pickup, t.dropoff);
			r.mDistance = GeoHelper.estimateDistance((float) straight);
			r.mEstDuration = (int) legSeconds(t.pickup, t.dropoff);
		}
		if (r.mFromText == null) {
			r.mFromText = "";
		}
		complete(t);
		if (cj.mScheduledWhen == 0) {
			t.tAssign = now + w.realMs(ASSIGN_DELAY_S);
			World.Vehicle v = t.reserved != null ? t.reserved
					: w.nearestFree(t.company, t.pickup, t.vtype, t.passengers, t.bags, t.wheelchairs, now);
			cj.mAccount.mEstimatedWhen = t.tAssign + (v != null ? w.realMs(legSeconds(w.position(v, now), t.pickup)) : 0);
		} else {
			t.tAssign = Math.max(now + w.realMs(ASSIGN_DELAY_S), cj.mScheduledWhen - SCHEDULE_LEAD_MS);
			cj.mAccount.mEstimatedWhen = cj.mScheduledWhen;
		}
		t.stamp = now;
		jobs.put(cj.mId, t);
		return t;
	}

	/**
	 * Fills in what the app reads of every job it is handed and a booking may leave out: the route's
	 * points (the straight leg, latitude and longitude pairs as the app's route service gives them),
	 * the riders (the booking's owner) and the fare (the estimate of the ride the stand-in will run).
	 */
	private void complete(Trip t) throws Wire.Fail {
		Route r = t.job.getRoute();
		if (r.mRoutePoints == null) {
			r.mRoutePoints = new ArrayList<Integer>();
			for (Coords p : t.hasDest ? new Coords[] { t.pickup, t.dropoff } : new Coords[] { t.pickup }) {
				r.mRoutePoints.add(FixCoords.toFixed(p.lat));
				r.mRoutePoints.add(FixCoords.toFixed(p.lon));
			}
		}
		JSONObject tags = t.job.getExtra().getJsonTags();
		try {
			if (tags.optJSONArray(BaseJob.Extra.JS_CLIENTS) == null) {
				JSONObject client = new JSONObject().put("name", t.owner.username()).put("phone", t.owner.profile.mPhoneNumber)
						.put("email", t.owner.profile.mEmail).put("client_id", t.owner.id);
				tags.put(BaseJob.Extra.JS_CLIENTS, new JSONArray().put(client));
			}
			if (tags.optJSONObject(BaseJob.Extra.JS_FARE) == null) {
				double roadM = GeoHelper.estimateDistance((float) World.distance(t.pickup, tripEnd(t)));
				double tripS = t.hasDest ? legSeconds(t.pickup, t.dropoff) : NO_DESTINATION_TRIP_S;
				long fare = t.company.fare(roadM, tripS, w.vtypes.get(t.vtype));
				RideFare estimate = new RideFare();
				estimate.mProviderId = t.company.provider.mId;
				estimate.mPrice = fare / 1000f;
				estimate.mCurrency = t.company.currency;
				tags.put(BaseJob.Extra.JS_FARE, new JSONObject(CommonJSONMapper.get().writeValueAsString(estimate)));
			}
		} catch (JSONException | IOException e) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "job tags: " + e.getMessage());
		}
	}

	/** Cancel by the client; a job with the passenger on board or closed cannot be. */
	void cancel(Trip t, long now) throws Wire.Fail {
		if (!t.open()) {
			throw new Wire.Fail(0, "job " + t.job.mId + " is closed");
		}
		if (t.state() >= BaseJob.STATE_POB) {
			throw new Wire.Fail(0, "passenger on board");
		}
		release(t, now);
		t.job.mState.mStatus = (t.job.mState.mStatus & ~BaseJob.STATUS_OPEN) | BaseJob.STATUS_CANCELED | BaseJob.STATUS_CLIENTCANCEL;
		t.job.mStateTimes.mClosed = now;
		t.stamp = now;
	}

	/**
	 * Moves a job to its next state at once (for tests); the later steps keep their spacing. On a
	 * closed job it moves an accepted card charge on a step instead.
	 */
	boolean forward(long jobId, long now) {
		Trip t = jobs.get(jobId);
		if (t != null && !t.open() && t.pay != null) {
			int was = t.pay.status;
			if (was == CardPayState.STATUS_CLIENT_APPROVED) {
				t.pay.tDecide += now - t.pay.tStart;
				t.pay.tStart = now;
			} else if (was == CardPayState.STATUS_TRANSACTION_INITIATED) {
				t.pay.tDecide = now;
			}
			tickPay(t, now);
			return t.pay.status != was;
		}
		if (t == null || !t.open()) {
			return false;
		}
		int before = t.state();
		long shift;
		switch (before) {
		case BaseJob.STATE_INACTIVE:
			t.tAssign = now;
			break;
		case BaseJob.STATE_CALLOUT:
			shift = now - t.tArrive;
			t.tArrive += shift;
			t.tPickup += shift;
			t.tDrop += shift;
			break;
		case BaseJob.STATE_WAITING:
			shift = now - t.tPickup;
			t.tPickup += shift;
			t.tDrop += shift;
			break;
		default:
			t.tDrop = now;
			break;
		}
		advance(t, now);
		return t.state() != before || !t.open();
	}

	JSONObject jobJSON(Trip t) throws JSONException {
		JSONObject j = t.job.toJSON();
		j.put("tzo", w.tzoSeconds(t.job.mScheduledWhen != 0 ? t.job.mScheduledWhen : t.job.mCreated));
		return j;
	}

	long estimatedPickup(Trip t, long now) {
		switch (t.state()) {
		case BaseJob.STATE_INACTIVE:
			return t.job.mAccount.mEstimatedWhen;
		case BaseJob.STATE_CALLOUT:
		case BaseJob.STATE_WAITING:
			return t.tArrive;
		default:
			return t.tPickup;
		}
	}

	Trip owned(World.Account a, long jobId) throws Wire.Fail {
		Trip t = jobs.get(jobId);
		if (t == null || t.owner != a) {
			throw new Wire.Fail(0, "no job " + jobId);
		}
		return t;
	}

	// ------------------------------------------------------------------ offers to one vehicle

	Offer offer(World.Account owner, JSONObject data, long now) throws Wire.Fail, JSONException {
		int cid = data.optInt("cid");
		int vid = data.optInt("vid");
		World.Vehicle v = w.vehicle(cid, vid);
		if (v == null || v.suspended) {
			throw new Wire.Fail(Result._NO_AVAILABLE_VEHICLE, "no vehicle " + cid + "/" + vid);
		}
		Offer o;
		if (data.optInt("offerid") != 0) {
			o = offers.get(data.optInt("offerid"));
			if (o == null || o.owner != owner || o.state != OFFER_PENDING) {
				throw new Wire.Fail(Result._JOBOFFER_EXPIRED, "offer expired");
			}
		} else {
			JSONObject job = data.optJSONObject("job");
			if (job == null) {
				throw new Wire.Fail(Result._INCOMPLETE_JOB, "no job");
			}
			ClientJob cj = new ClientJob(job);
			cj.mCompanyId = cid;
			prepare(owner, cj, now);
			o = new Offer();
			o.id = nextOfferId++;
			o.owner = owner;
			o.job = cj;
			offers.put(o.id, o);
		}
		for (long[] r : o.replies) {
			if (r[0] == cid && r[1] == vid) {
				throw new Wire.Fail(0, "vehicle already asked");
			}
		}
		o.replies.add(new long[] { cid, vid, REPLY_PENDING, now + w.realMs(OFFER_REPLY_S) });
		o.stamp = now;
		return o;
	}

	private void tickOffer(Offer o, long now) {
		if (o.endAt != 0) {
			if (now >= o.endAt) {
				offers.remove(o.id);
			}
			return;
		}
		boolean pending = false;
		for (long[] r : o.replies) {
			if (r[2] != REPLY_PENDING) {
				continue;
			}
			if (now < r[3]) {
				pending = true;
				continue;
			}
			World.Vehicle v = w.vehicle((int) r[0], (int) r[1]);
			Coords from = o.job.getRoute().mFrom;
			if (v.job != 0 || v.suspended) {
				r[2] = REPLY_NOTAVAILABLE;
			} else if (World.distance(w.position(v, r[3]), from) > MAX_OFFER_DISTANCE_M) {
				r[2] = REPLY_TOOFARAWAY;
			} else {
				try {
					Trip t = prepare(o.owner, o.job, now);
					t.company = v.company;
					t.reserved = v;
					create(t, now);
					t.tAssign = r[3];
					advance(t, now);
					r[2] = REPLY_ACCEPTED;
					o.state = OFFER_ACCEPTED;
					o.jobId = t.job.mId;
					for (long[] other : o.replies) {
						if (other[2] == REPLY_PENDING) {
							other[2] = REPLY_ASSIGNEDTOOTHER;
						}
					}
				} catch (Wire.Fail f) {
					r[2] = REPLY_NOTAVAILABLE;
				}
			}
			o.stamp = now;
		}
		if (!pending && o.endAt == 0 && !hasPending(o)) {
			o.endAt = now + w.realMs(OFFER_LINGER_S);
		}
	}

	private static boolean hasPending(Offer o) {
		for (long[] r : o.replies) {
			if (r[2] == REPLY_PENDING) {
				return true;
			}
		}
		return false;
	}

	void cancelOffer(Offer o, long now) {
		for (long[] r : o.replies) {
			if (r[2] == REPLY_PENDING) {
				r[2] = REPLY_CLIENTCANCEL;
			}
		}
		o.stamp = now;
		o.endAt = now + w.realMs(OFFER_LINGER_S);
	}

	JSONObject offerJSON(Offer o) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("offerid", o.id);
		p.put("state", o.state);
		if (o.jobId != 0) {
			p.put("jid", o.jobId);
		}
		JSONArray replies = new JSONArray();
		for (long[] r : o.replies) {
			JSONObject reply = new JSONObject();
			reply.put("cid", r[0]);
			reply.put("vid", r[1]);
			reply.put("reply", r[2]);
			replies.put(reply);
		}
		p.put("replies", replies);
		return p;
	}

	Offer currentOffer(World.Account a) {
		Offer latest = null;
		for (Offer o : offers.values()) {
			if (o.owner == a && (latest == null || o.id > latest.id)) {
				latest = o;
			}
		}
		return latest;
	}

	// ------------------------------------------------------------------ card payments

	/** The client accepts the card charge; it runs over time and ends paid only if charges are approved. */
	void accept(Trip t, long extra, long now) throws Wire.Fail {
		if (t.pay == null || t.pay.status != CardPayState.STATUS_REQUESTED) {
			throw new Wire.Fail(0, "no payment request open for job " + t.job.mId);
		}
		if (extra < 0) {
			throw new Wire.Fail(Result._CARDPAY_INVALID_AMOUNT, "negative extra amount");
		}
		t.pay.extra = extra;
		t.pay.total = t.pay.base + extra;
		t.pay.status = CardPayState.STATUS_CLIENT_APPROVED;
		t.pay.tStart = now + w.realMs(CHARGE_START_S);
		t.pay.tDecide = now + w.realMs(CHARGE_DECIDE_S);
		t.pay.timestamp = now;
	}

	void deny(Trip t, long now) throws Wire.Fail {
		if (t.pay == null || CardPayState.isClosed(t.pay.status)) {
			throw new Wire.Fail(0, "no payment request open for job " + t.job.mId);
		}
		t.pay.status = CardPayState.STATUS_CLIENT_CANCEL;
		t.pay.closed = now;
		t.pay.timestamp = now;
	}

	private void tickPay(Trip t, long now) {
		CardPay p = t.pay;
		if (p.status == CardPayState.STATUS_CLIENT_APPROVED && now >= p.tStart) {
			p.status = CardPayState.STATUS_TRANSACTION_INITIATED;
			p.timestamp = now;
		}
		if (p.status == CardPayState.STATUS_TRANSACTION_INITIATED && now >= p.tDecide) {
			if (w.chargesApproved) {
				p.status = CardPayState.STATUS_AUTHORIZED;
				p.transaction = "ch_" + w.token(8);
				t.job.mAccount.mPricePaid = p.total / 1000f;
				t.receipt.payment = paymentReport(t);
			} else {
				p.status = CardPayState.STATUS_FAILED;
			}
			p.closed = now;
			p.timestamp = now;
			t.stamp = now;
		}
	}

	JSONObject payState(Trip t) throws JSONException {
		CardPayState s = new CardPayState();
		s.company_id = t.company.id;
		s.client_id = t.owner.id;
		s.job_id = t.job.mId;
		s.driver_id = t.vehicle != null ? t.vehicle.driver.mId : 0;
		s.timestamp = t.pay.timestamp;
		s.status = t.pay.status;
		return mapped(s);
	}

	/** The payment request (or, with a transaction, the receipt) for the job. */
	JSONObject payDocument(Trip t, boolean receipt) throws JSONException {
		JSONObject d = new JSONObject();
		d.put("job_id", t.job.mId);
		d.put("client_id", t.owner.id);
		d.put("company_id", t.company.id);
		d.put("driver_id", t.vehicle != null ? t.vehicle.driver.mId : 0);
		d.put("timestamp", t.pay.requested);
		d.put("status", t.pay.status);
		JSONObject charge = new JSONObject();
		charge.put("currency", t.company.currency);
		charge.put("base_amount", t.pay.base);
		charge.put("extra_amount", t.pay.extra);
		charge.put("total_amount", t.pay.total);
		charge.put("brand_card", t.card.brand);
		charge.put("masked_card", t.card.masked);
		d.put("charge_details", charge);
		JSONObject company = new JSONObject();
		company.put("name", t.company.name);
		company.put("phone", t.company.phone);
		d.put("company_details", company);
		TripDetails trip = new TripDetails();
		trip.pick_up_time = t.job.mStateTimes.mTimePickedUp;
		trip.pick_up = t.job.getRoute().mFromText;
		trip.drop_off = t.job.getRoute().mToText;
		d.put("trip_details", mapped(trip));
		if (receipt) {
			d.put("token", t.pay.transaction);
			d.put("ts_closed", t.pay.closed);
		}
		return d;
	}

	static JSONObject mapped(Object o) throws JSONException {
		try {
			return new JSONObject(CommonJSONMapper.get().writeValueAsString(o));
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}
}
