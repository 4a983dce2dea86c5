// Stand-in for the dispatch server's memory (not the app's code): accounts, sessions, companies and their fleets, places, vouchers, cards and the messages it "sends".
package standin.server;

import com.cyridor.datatypes.Provider;
import com.cyridor.datatypes.ProviderRating;
import com.cyridor.devicetracker.Utils;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.ClientSession;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.geo.GeoHelper;
import com.cyridor.job.requirement.JobFieldRequirement;
import com.cyridor.job.requirement.JobRequirement;
import com.cyridor.job.requirement.Requirement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class World {
	static final String SESSION_COOKIE = "TCSESSION";
	static final Pattern EMAIL = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9]([a-z0-9-]*[a-z0-9])?$");
	static final Pattern PHONE = Pattern.compile("^\\+[1-9][0-9]{6,14}$");
	static final long SESSION_IDLE_MS = 12L * 3600 * 1000;
	/** How near a place tagged "airport" a pick-up or drop-off counts as at the airport. */
	static final double AIRPORT_RADIUS_M = 1000;

	final SecureRandom random = new SecureRandom();

	// Settings, from system properties
	final Coords center;
	final String city;
	final String country;
	final String currency;
	final double serviceRadiusM;
	final boolean requirePhoneVerification;
	/** Simulated seconds that pass per real second while a job runs. */
	volatile double timeScale;
	/** Card charges stay unpaid unless a test sets this. */
	volatile boolean chargesApproved = false;

	final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
	final Map<Integer, VType> vtypes = new LinkedHashMap<Integer, VType>();
	final List<Place> places = new ArrayList<Place>();
	final Map<String, Campaign> campaigns = new LinkedHashMap<String, Campaign>();
	final Map<String, Boolean> etickets = new LinkedHashMap<String, Boolean>();
	final List<Message> outbox = Collections.synchronizedList(new ArrayList<Message>());
	final List<JSONObject> providerReports = new ArrayList<JSONObject>();
	final Trips trips;

	long nextId = 1000;
	int nextSessionId = 1;
	private long lastClock = 0;

	World() {
		double[] c = parsePair(System.getProperty("standin.center", "45.5017,-73.5673"));
		center = new Coords(c[1], c[0]);
		city = System.getProperty("standin.city", "Centreville");
		country = System.getProperty("standin.country", "CA");
		currency = System.getProperty("standin.currency", "CAD");
		serviceRadiusM = Double.parseDouble(System.getProperty("standin.serviceRadiusKm", "40")) * 1000.0;
		requirePhoneVerification = Boolean.getBoolean("standin.requirePhoneVerification");
		timeScale = Double.parseDouble(System.getProperty("standin.timeScale", "10"));
		seed(Integer.getInteger("standin.companyId", 1));
		trips = new Trips(this);
	}

	static double[] parsePair(String s) {
		String[] p = s.split(",");
		return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	/** Strictly increasing milliseconds, so that two changes never share a stamp. */
	synchronized long clock() {
		long now = System.currentTimeMillis();
		lastClock = now > lastClock ? now : lastClock + 1;
		return lastClock;
	}

	synchronized void tick(long now) {
		trips.tick(now);
	}

	long newId() {
		return ++nextId;
	}

	String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return Utils.byteArrayToHexString(b);
	}

	/** Time zone offset of this server in seconds east of UTC, as sent with jobs ("tzo"). */
	int tzoSeconds(long when) {
		return TimeZone.getDefault().getOffset(when) / 1000;
	}

	/** The time of a ride booked for later as the app sends it ("when_text": its date format, local time); 0 for none. */
	static long whenText(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		try {
			return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ geometry

	Coords offset(double northM, double eastM) {
		return offset(center, northM, eastM);
	}

	static Coords offset(Coords from, double northM, double eastM) {
		double lat = from.lat + northM / 111320.0;
		double lon = from.lon + eastM / (111320.0 * Math.cos(Math.toRadians(from.lat)));
		return new Coords(lon, lat);
	}

	static double distance(Coords a, Coords b) {
		return GeoHelper.getQuickDistance(a, b);
	}

	/** Compass bearing from a to b, 0..359, clockwise from north. */
	static int bearing(Coords a, Coords b) {
		double lat1 = Math.toRadians(a.lat), lat2 = Math.toRadians(b.lat);
		double dLon = Math.toRadians(b.lon - a.lon);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0);
	}

	static Coords lerp(Coords a, Coords b, double f) {
		f = Math.max(0.0, Math.min(1.0, f));
		return new Coords(a.lon + (b.lon - a.lon) * f, a.lat + (b.lat - a.lat) * f);
	}

	boolean inServiceArea(Coords c) {
		return c != null && c.isValid() && distance(center, c) <= serviceRadiusM;
	}

	/** Real milliseconds that a simulated span of seconds takes. */
	long realMs(double simSeconds) {
		return (long) (simSeconds * 1000.0 / Math.max(timeScale, 0.001));
	}

	// ------------------------------------------------------------------ accounts and sessions

	static final class Account {
		final long id;
		final BaseClient profile = new BaseClient();
		byte[] pwdSalt;
		byte[] pwdHash;
		JSONObject favorites;
		String fbId;
		final List<Card> cards = new ArrayList<Card>();
		final List<VoucherRec> vouchers = new ArrayList<VoucherRec>();
		/** Business accounts that companies gave the rider (listed in the login's "accs"). */
		final List<BaseAccount> companyAccounts = new ArrayList<BaseAccount>();
		String smsCode;
		int smsCount;
		String resetToken;
		long resetUntil;
		final long created;

		Account(long id, long created) {
			this.id = id;
			this.created = created;
		}

		String username() {
			return profile.mFirstName + " " + profile.mLastName;
		}
	}

	static final class Session {
		final String token;
		final int id;
		final byte[] salt;
		final Account account;
		long lastSeen;

		Session(String token, int id, byte[] salt, Account account, long now) {
			this.token = token;
			this.id = id;
			this.salt = salt;
			this.account = account;
			this.lastSeen = now;
		}
	}

	static final class Message {
		final String kind;
		final String to;
		final String text;
		final long ts;

		Message(String kind, String to, String text, long ts) {
			this.kind = kind;
			this.to = to;
			this.text = text;
			this.ts = ts;
		}

		@Override
		public String toString() {
			return kind + " to " + to + ": " + text;
		}
	}

	void send(String kind, String to, String text, long now) {
		outbox.add(new Message(kind, to, text, now));
		System.out.println("[standin] " + kind + " to " + to + ": " + text);
	}

	Account accountByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (a.profile.mEmail.equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	void setPassword(Account a, String pwd) {
		a.pwdSalt = new byte[16];
		random.nextBytes(a.pwdSalt);
		a.pwdHash = hash(a.pwdSalt, pwd);
	}

	boolean checkPassword(Account a, String pwd) {
		return pwd != null && a.pwdHash != null && MessageDigest.isEqual(a.pwdHash, hash(a.pwdSalt, pwd));
	}

	static byte[] hash(byte[] salt, String pwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			md.update(pwd.getBytes(StandardCharsets.UTF_8));
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	Session session(String token, long now) {
		if (token == null) {
			return null;
		}
		Session s = sessions.get(token);
		if (s != null && now - s.lastSeen > SESSION_IDLE_MS) {
			sessions.remove(token);
			return null;
		}
		if (s != null) {
			s.lastSeen = now;
		}
		return s;
	}

	Session openSession(Account a, long now) {
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		Session s = new Session(token(16), nextSessionId++, salt, a, now);
		sessions.put(s.token, s);
		return s;
	}

	Session sessionById(int id) {
		for (Session s : sessions.values()) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	/** The answer to a login: the same shape createSession in the app reads. */
	JSONObject sessionReply(Session s, long now) throws JSONException {
		Account a = s.account;
		JSONObject data = new JSONObject();
		data.put("username", a.username());
		data.put("csession", new ClientSession((int) a.id, a.profile.mCompanyId, s.salt, 0).toJSON());
		data.put("profile", a.profile.toJSONObject());
		JSONArray accs = new JSONArray();
		for (BaseAccount b : a.companyAccounts) {
			accs.put(b.toJSON());
		}
		data.put("accs", accs);
		if (a.favorites != null) {
			data.put("favorites", a.favorites);
		}
		data.put("ts", now);
		return data;
	}

	/** A business account that a company gives the rider, billed by the company, with the job fields it requires. */
	BaseAccount addAccount(Account a, Company c, String name, JSONArray requirements, long now) {
		BaseAccount b = new BaseAccount();
		b.mId = (int) newId();
		b.mType = BaseAccount.TYPE_BUSINESS;
		b.mCompanyId = c.id;
		b.mName = name;
		b.mFlags = BaseAccount.FLAG_ACTIVE;
		b.mPayWhen = BaseAccount.PAYWHEN_BILLED;
		b.mCreated = now;
		b.mReqs = Requirement.listFromJSON(requirements);
		a.companyAccounts.add(b);
		return b;
	}

	static String sessionCookie(Session s) {
		return SESSION_COOKIE + "=" + s.token + "; Path=/; HttpOnly";
	}

	static String expiredCookie() {
		return SESSION_COOKIE + "=; Path=/; Max-Age=0";
	}

	// ------------------------------------------------------------------ vouchers

	static final class Campaign {
		long id;
		String code;
		int companyId;
		String label;
		String message;
		long fixedAmount;
		long discountRate;
		long maxAmount;
		int validDays;
	}

	static final class VoucherRec {
		long id;
		Campaign campaign;
		long clientId;
		int issued;
		String currency;
		boolean used;

		JSONObject toJSON() throws JSONException {
			JSONObject v = new JSONObject();
			v.put("id", id);
			v.put("code", campaign.code);
			v.put("company_id", campaign.companyId);
			v.put("client_id", clientId);
			v.put("issued_ts", issued);
			v.put("campaign_id", campaign.id);
			v.put("label", campaign.label);
			v.put("message", campaign.message);
			JSONObject window = new JSONObject();
			window.put("start", issued);
			window.put("end", campaign.validDays > 0 ? issued + campaign.validDays * 86400 : 0);
			v.put("valid_window", window);
			JSONObject value = new JSONObject();
			value.put("fixed_amount", campaign.fixedAmount);
			value.put("discount_rate", campaign.discountRate);
			value.put("max_amount", campaign.maxAmount);
			value.put("currency", currency);
			v.put("value", value);
			return v;
		}

		boolean valid(long nowMs) {
			int now = (int) (nowMs / 1000);
			return !used && issued <= now && (campaign.validDays <= 0 || now < issued + campaign.validDays * 86400);
		}

		/** Discount on an amount in thousandths of the currency unit, as the app's VoucherValue reckons it. */
		long discount(long amount) {
			long calced = campaign.fixedAmount + campaign.discountRate * amount / 1000;
			if (campaign.maxAmount > 0) {
				calced = Math.min(calced, campaign.maxAmount);
			}
			return Math.min(amount, calced);
		}
	}

	VoucherRec claimVoucher(Account a, Campaign c, long now) {
		VoucherRec v = new VoucherRec();
		v.id = newId();
		v.campaign = c;
		v.clientId = a.id;
		v.issued = (int) (now / 1000);
		Company co = companies.get(c.companyId);
		v.currency = co != null ? co.currency : currency;
		a.vouchers.add(v);
		return v;
	}

	// ------------------------------------------------------------------ cards

	static final class Card {
		long id;
		long clientId;
		int processor;
		int companyId;
		String brand;
		String masked;
		String merchant;
		String token;
		long created;

		JSONObject toJSON() throws JSONException {
			JSONObject c = new JSONObject();
			c.put("id", id);
			c.put("client_id", clientId);
			c.put("processor", processor);
			c.put("company_id", companyId);
			c.put("brand", brand);
			c.put("masked_number", masked);
			c.put("merchant_name", merchant);
			c.put("ts", created);
			return c;
		}
	}

	// ------------------------------------------------------------------ places

	static final class Place {
		final long id;
		final String name;
		final String address;
		final Coords loc;
		final String tags;
		final long creator;
		int pickups;
		int drops;

		Place(long id, String name, String address, Coords loc, String tags, long creator) {
			this.id = id;
			this.name = name;
			this.address = address;
			this.loc = loc;
			this.tags = tags;
			this.creator = creator;
		}

		String placeId() {
			return "standin-place-" + id;
		}

		JSONObject toJSON() throws JSONException {
			JSONObject p = new JSONObject();
			p.put("id", id);
			p.put("name", name);
			p.put("location", loc.toJSON());
			p.put("tags", tags);
			p.put("creatorid", creator);
			p.put("parentid", 0);
			return p;
		}

		boolean matches(String text) {
			String hay = (name + " " + address + " " + tags).toLowerCase(Locale.ROOT);
			for (String word : text.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
				if (!word.isEmpty() && !hay.contains(word)) {
					return false;
				}
			}
			return true;
		}
	}

	String formatted(Place p) {
		return p.name.equals(p.address) ? p.address + ", " + city : p.name + ", " + p.address + ", " + city;
	}

	Place placeById(String placeId) {
		for (Place p : places) {
			if (p.placeId().equals(placeId) || Long.toString(p.id).equals(placeId)) {
				return p;
			}
		}
		return null;
	}

	Place nearestPlace(Coords c) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : places) {
			double d = distance(c, p.loc);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/** Counts a pick-up and a drop-off against the nearest places, for the popular lists. */
	void countTrip(Coords from, Coords to) {
		Place p = from != null && from.isValid() ? nearestPlace(from) : null;
		if (p != null && distance(p.loc, from) < 300) {
			p.pickups++;
		}
		p = to != null && to.isValid() ? nearestPlace(to) : null;
		if (p != null && distance(p.loc, to) < 300) {
			p.drops++;
		}
	}

	// ------------------------------------------------------------------ companies and fleets

	static final class VType {
		final int id;
		final String name;
		final int seats;
		final int luggage;
		final int wc;
		final int color;
		final double fareFactor;

		VType(int id, String name, int seats, int luggage, int wc, int color, double fareFactor) {
			this.id = id;
			this.name = name;
			this.seats = seats;
			this.luggage = luggage;
			this.wc = wc;
			this.color = color;
			this.fareFactor = fareFactor;
		}
	}

	static final class Company {
		int id;
		String name;
		String phone;
		String currency;
		long startFee;
		long perKm;
		long perMinute;
		long minFare;
		int processor;
		String publicKey;
		Provider provider;
		final List<Vehicle> vehicles = new ArrayList<Vehicle>();

		/** Fare in thousandths of the currency unit (the app's unit) for a drive of the given road metres and seconds. */
		long fare(double metres, double seconds, VType type) {
			double f = startFee + perKm * metres / 1000.0 + perMinute * seconds / 60.0;
			if (type != null) {
				f *= type.fareFactor;
			}
			return Math.max(minFare, Math.round(f));
		}

		VType largest(World w) {
			VType best = null;
			for (Vehicle v : vehicles) {
				VType t = w.vtypes.get(v.type);
				if (best == null || t.seats > best.seats) {
					best = t;
				}
			}
			return best;
		}
	}

	static final class Vehicle {
		Company company;
		int vid;
		int uid;
		int num;
		String callsign;
		int type;
		PubDriverInfo driver;
		String avatar;
		Coords home;
		double orbitM;
		double orbitPeriodS;
		double phase;
		long idleSince;
		/** Job the vehicle drives for, 0 when free. */
		long job;
		boolean suspended;

		VehicleInfo info(World w, boolean withDriver) throws JSONException {
			VehicleInfo vi = new VehicleInfo();
			vi.mUid = uid;
			vi.mCompanyId = company.id;
			vi.mVehicleId = vid;
			vi.mNum = num;
			vi.mType = type;
			vi.mCallsign = callsign;
			vi.mFlags = VehicleInfo.FLAG_HIREABLE | VehicleInfo.FLAG_HAILABLE | (suspended ? VehicleInfo.FLAG_SUSPENDED : 0);
			JSONObject tags = new JSONObject();
			tags.put("pidx", company.provider.mIdx);
			tags.put("display_id", displayId(company.id, type));
			tags.put("vtype_name", w.vtypes.get(type).name);
			tags.put("seats", w.vtypes.get(type).seats);
			tags.put("plate", String.format(Locale.ROOT, "T%05d", uid));
			vi.mTags = tags;
			vi.mDriver = withDriver ? driver : null;
			return vi;
		}
	}

	static String displayId(int companyId, int type) {
		return "vd-" + companyId + "-" + type;
	}

	Vehicle vehicle(int cid, int vid) {
		Company c = companies.get(cid);
		if (c == null) {
			return null;
		}
		for (Vehicle v : c.vehicles) {
			if (v.vid == vid) {
				return v;
			}
		}
		return null;
	}

	Vehicle vehicleByDriver(long driverId) {
		for (Company c : companies.values()) {
			for (Vehicle v : c.vehicles) {
				if (v.driver.mId == driverId) {
					return v;
				}
			}
		}
		return null;
	}

	Company companyByProvider(long providerId) {
		for (Company c : companies.values()) {
			if (c.provider.mId == providerId) {
				return c;
			}
		}
		return null;
	}

	Company companyByPidx(int pidx) {
		for (Company c : companies.values()) {
			if (c.provider.mIdx == pidx) {
				return c;
			}
		}
		return null;
	}

	/** Where a vehicle is now: on its job's leg, or circling its stand when free. */
	Coords position(Vehicle v, long now) {
		if (v.job != 0) {
			Coords c = trips.vehiclePosition(v, now);
			if (c != null) {
				return c;
			}
		}
		double t = (now - v.idleSince) / 1000.0 * timeScale;
		double a = v.phase + 2 * Math.PI * t / v.orbitPeriodS;
		return offset(v.home, Math.sin(a) * v.orbitM, Math.cos(a) * v.orbitM);
	}

	int heading(Vehicle v, long now) {
		return bearing(position(v, now - 1000), position(v, now));
	}

	/** The free vehicle nearest to a point that carries the load, or null. */
	Vehicle nearestFree(Company c, Coords at, int type, int passengers, int bags, int wheelchairs, long now) {
		Vehicle best = null;
		double bestD = Double.MAX_VALUE;
		for (Vehicle v : c.vehicles) {
			VType t = vtypes.get(v.type);
			if (v.job != 0 || v.suspended || (type != 0 && v.type != type) || passengers > t.seats || bags > t.luggage || wheelchairs > t.wc) {
				continue;
			}
			double d = distance(position(v, now), at);
			if (d < bestD) {
				bestD = d;
				best = v;
			}
		}
		return best;
	}

	/**
	 * The job fields that a company requires of a ride between the points (the app's
	 * JobFieldRequirement): the flight number of a pick-up at an airport, and, optionally, that of
	 * a drop-off there.
	 */
	ArrayList<Requirement> requirements(Coords from, Coords to) {
		ArrayList<Requirement> reqs = new ArrayList<Requirement>();
		if (atAirport(from)) {
			reqs.add(flightRequirement("from", false));
		}
		if (atAirport(to)) {
			reqs.add(flightRequirement("to", true));
		}
		return reqs;
	}

	private static Requirement flightRequirement(String node, boolean optional) {
		try {
			return Requirement.createFromJSON(new JSONObject().put(Requirement.JS_GROUP, Requirement.GROUP_JOB)
					.put(Requirement.JS_TYPE, JobRequirement.TYPE_JOBFIELD).put(JobFieldRequirement.JS_FIELD, "flight")
					.put(JobFieldRequirement.JS_NODE, node).put(JobFieldRequirement.JS_OPTIONAL, optional ? 1 : 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	boolean atAirport(Coords c) {
		for (Place p : places) {
			if (c != null && c.isValid() && p.creator == 0 && p.tags.contains("airport") && distance(p.loc, c) <= AIRPORT_RADIUS_M) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ seed data

	private void seed(int mainCompanyId) {
		vtypes.put(1, new VType(1, "Sedan", 4, 3, 0, 0xFFF2C300, 1.0));
		vtypes.put(2, new VType(2, "Van", 7, 6, 0, 0xFF2E6DB4, 1.3));
		vtypes.put(3, new VType(3, "Accessible", 4, 2, 1, 0xFF2FA84F, 1.1));

		String[][] placeList = {
				// name, address, metres north, metres east, tags
				{ "Central Station", "100 Station Square", "-200", "150", "station,train,transit" },
				{ "City Hall", "275 Main Street", "300", "-100", "government,city hall" },
				{ "General Hospital", "1650 Cedar Avenue", "1200", "-1500", "hospital,health" },
				{ "University Campus", "845 College Road", "1800", "900", "university,school" },
				{ "International Airport", "975 Airport Boulevard", "-9000", "-14000", "airport,flights" },
				{ "Bus Terminal", "505 Terminal Street", "-600", "700", "bus,station,transit" },
				{ "Old Port Market", "10 Harbour Quay", "-900", "1200", "market,shopping" },
				{ "Riverside Park", "2000 River Road", "-1500", "2500", "park" },
				{ "North Mall", "3400 North Boulevard", "4200", "300", "shopping,mall" },
				{ "Grand Hotel", "1228 Main Street", "600", "400", "hotel" },
				{ "Stadium", "4545 Olympic Avenue", "2500", "4000", "stadium,sport" },
				{ "Convention Centre", "1001 Exhibition Street", "-350", "-300", "convention,events" },
				{ "West End Clinic", "88 Maple Street", "500", "-3500", "clinic,health" },
				{ "Ferry Terminal", "1 Ferry Landing", "-2200", "600", "ferry,transit" },
				{ "100 Main Street", "100 Main Street", "250", "-50", "address" },
				{ "45 Oak Street", "45 Oak Street", "900", "1700", "address" },
		};
		for (String[] p : placeList) {
			places.add(new Place(newId(), p[0], p[1], offset(Double.parseDouble(p[2]), Double.parseDouble(p[3])), p[4], 0));
		}

		Company main = company(mainCompanyId, 1, "Centreville Taxi", "+15145550100", 3500, 1900, 600, 7000, 3);
		addVehicle(main, 1, "101", 1, "Marc", "Tremblay", -300, 200);
		addVehicle(main, 2, "102", 1, "Julie", "Gagnon", 800, -600);
		addVehicle(main, 3, "103", 2, "Samir", "Haddad", -1200, 1500);
		addVehicle(main, 4, "104", 1, "Anna", "Roy", 2000, 700);
		addVehicle(main, 5, "105", 3, "Luc", "Bouchard", 300, -2500);
		addVehicle(main, 6, "106", 2, "Nadia", "Pelletier", -2500, -800);
		Company second = company(mainCompanyId + 1, 2, "Harbour Cabs", "+15145550199", 3000, 2000, 550, 6500, 3);
		addVehicle(second, 1, "21", 1, "Paul", "Martin", -800, 1400);
		addVehicle(second, 2, "22", 2, "Sofia", "Costa", 1500, -300);

		campaign(mainCompanyId, "WELCOME10", "Welcome", "10% off your next ride", 0, 100, 10000, 30);
		campaign(mainCompanyId, "RIDE5", "Five off", "5.00 off one ride", 5000, 0, 0, 60);
		campaign(mainCompanyId + 1, "HARBOUR3", "Harbour", "3.00 off one ride", 3000, 0, 0, 30);

		etickets.put("ET1001", Boolean.FALSE);
		etickets.put("ET1002", Boolean.FALSE);
		etickets.put("ET1003", Boolean.FALSE);
	}

	private Company company(int id, int pidx, String name, String phone, long start, long perKm, long perMin, long min, int processor) {
		Company c = new Company();
		c.id = id;
		c.name = name;
		c.phone = phone;
		c.currency = currency;
		c.startFee = start;
		c.perKm = perKm;
		c.perMinute = perMin;
		c.minFare = min;
		c.processor = processor;
		c.publicKey = "pk_standin_" + token(12);
		Provider p = new Provider();
		p.mId = 100 + id;
		p.mIdx = pidx;
		p.mName = name;
		p.mNumber = phone;
		p.mAffiliation = Provider.AFFILATION_PREMIUM;
		p.mDispatchId = id;
		p.mCountry = country;
		p.mCity = city;
		p.mLocation = new Coords(center);
		p.mRating = new ProviderRating();
		p.mExtras = new String[] { "wheelchair", "van" };
		p.mCurrencies = new String[] { currency };
		p.mPaymentMethods = new int[] { 0, 10, 20, 30, 31 };
		p.mPaymentProcessor = processor;
		p.mPublicPaymentKey = c.publicKey;
		p.mMessage = "";
		p.mEmail = "dispatch@" + name.toLowerCase(Locale.ROOT).replace(' ', '-') + ".example";
		p.mWebsite = "";
		p.mAddress = city;
		p.mShareAllowed = false;
		c.provider = p;
		companies.put(id, c);
		return c;
	}

	private void addVehicle(Company c, int vid, String callsign, int type, String first, String last, double north, double east) {
		Vehicle v = new Vehicle();
		v.company = c;
		v.vid = vid;
		v.uid = c.id * 100 + vid;
		v.num = Integer.parseInt(callsign);
		v.callsign = callsign;
		v.type = type;
		PubDriverInfo d = new PubDriverInfo();
		d.mId = 500 + c.id * 100 + vid;
		d.mCat = PubDriverInfo.CAT_ALL;
		d.mCompanyId = c.id;
		d.mFirstName = first;
		d.mLastName = last;
		d.mPhoneNumber = "+1514555" + String.format(Locale.ROOT, "%04d", 2000 + v.uid);
		v.avatar = token(10);
		d.mAvatar = v.avatar;
		v.driver = d;
		v.home = offset(north, east);
		v.orbitM = 250 + (vid * 97) % 400;
		v.orbitPeriodS = 600 + vid * 45;
		v.phase = vid * 1.3;
		v.idleSince = System.currentTimeMillis();
		c.vehicles.add(v);
	}

	void campaign(int companyId, String code, String label, String message, long fixed, long ratePerMille, long max, int days) {
		Campaign c = new Campaign();
		c.id = newId();
		c.code = code;
		c.companyId = companyId;
		c.label = label;
		c.message = message;
		c.fixedAmount = fixed;
		c.discountRate = ratePerMille;
		c.maxAmount = max;
		c.validDays = days;
		campaigns.put(code, c);
	}
}
