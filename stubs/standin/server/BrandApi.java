// Stand-in for the brand API and the server's web pages (not the app's code): /brand-api/v1/ passenger-app config, vehicle display info and their images, driver avatars and the job tracker page.
package standin.server;

import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class BrandApi implements HttpHandler {
	static final String BRAND = "/brand-api/v1/";
	static final String AVATAR = "/driver-avatar/";
	static final String TRACK = "/track/";

	private final World world;

	BrandApi(World world) {
		this.world = world;
	}

	static String appId(World.Company c) {
		return "standin-app-" + c.id;
	}

	/** The passenger-app config of one of the companies, in the shape of the app's PassengerApp. */
	static JSONObject passengerApp(World world, String id) throws JSONException {
		for (World.Company c : world.companies.values()) {
			if (!appId(c).equals(id)) {
				continue;
			}
			JSONObject settings = new JSONObject().put("hail_enabled", true).put("asap_disabled", false)
					.put("social_sharing_enabled", true).put("rate_driver_enabled", true).put("set_destination_enabled", true)
					.put("require_phone_verification", world.requirePhoneVerification).put("require_open_session", true)
					.put("hide_price_before_booking", false).put("require_destination", false).put("driver_pictures_enabled", true)
					.put("account_booking_forced", false).put("account_booking_filter_by_companyid", false).put("requires_when", false)
					.put("provideridx", c.provider.mIdx).put("map_center", new JSONObject().put("lat", world.center.lat).put("lon", world.center.lon));
			JSONObject assets = new JSONObject().put("drawer_logo", new JSONObject().put("resource_id", "logo-drawer"))
					.put("toolbar_logo", new JSONObject().put("resource_id", "logo-toolbar"));
			return new JSONObject().put("id", id).put("company_id", c.id).put("timestamp", 1)
					.put("app_config", new JSONObject().put("assets", assets).put("settings", settings));
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (world) {
				world.tick(world.clock());
				if (path.startsWith(BRAND)) {
					brand(ex, path.substring(BRAND.length()).split("/"));
				} else if (path.startsWith(AVATAR)) {
					avatar(ex, path.substring(AVATAR.length()));
				} else if (path.startsWith(TRACK)) {
					track(ex, path.substring(TRACK.length()));
				} else {
					Wire.notFound(ex);
				}
			}
		} catch (JSONException e) {
			Wire.send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void brand(HttpExchange ex, String[] p) throws IOException, JSONException {
		if (p.length == 3 && p[0].equals("passenger-app") && p[2].equals("config")) {
			JSONObject app = passengerApp(world, p[1]);
			if (app != null) {
				Wire.json(ex, 200, app);
				return;
			}
		} else if (p.length == 4 && p[0].equals("passenger-app") && p[2].equals("resource") && passengerApp(world, p[1]) != null) {
			World.Company c = null;
			for (World.Company co : world.companies.values()) {
				if (appId(co).equals(p[1])) {
					c = co;
				}
			}
			if (p[3].startsWith("logo-")) {
				Wire.send(ex, 200, "image/png", logo(c, p[3].equals("logo-drawer") ? 256 : 160, 64));
				return;
			}
		} else if (p.length >= 3 && p[0].equals("vehicle") && p[1].equals("display-info")) {
			World.VType type = displayType(p[2]);
			if (type != null && p.length == 3) {
				Wire.json(ex, 200, new JSONObject().put("display_info", displayInfo(p[2], type)));
				return;
			}
			if (type != null && p.length == 5 && p[3].equals("resource")) {
				byte[] image = vehicleImage(type, p[4]);
				if (image != null) {
					Wire.send(ex, 200, "image/png", image);
					return;
				}
			}
		}
		Wire.notFound(ex);
	}

	private World.VType displayType(String displayId) {
		for (World.Company c : world.companies.values()) {
			for (World.VType t : world.vtypes.values()) {
				if (World.displayId(c.id, t.id).equals(displayId)) {
					return t;
				}
			}
		}
		return null;
	}

	private JSONObject displayInfo(String id, World.VType t) throws JSONException {
		int companyId = Integer.parseInt(id.split("-")[1]);
		JSONObject images = new JSONObject().put("base", "base").put("detail", "detail").put("shadow", "shadow");
		return new JSONObject().put("id", id).put("company_id", companyId).put("ts_created", 0).put("ts_updated", 0).put("name", t.name)
				.put("shared", false).put("views", new JSONObject().put("top", new JSONObject().put("size", "standard").put("images", images)));
	}

	private void avatar(HttpExchange ex, String hash) throws IOException {
		for (World.Company c : world.companies.values()) {
			for (World.Vehicle v : c.vehicles) {
				if (v.avatar.equals(hash)) {
					Wire.send(ex, 200, "image/png", avatarImage(v));
					return;
				}
			}
		}
		Wire.notFound(ex);
	}

	private void track(HttpExchange ex, String token) throws IOException, JSONException {
		Trips.Trip t = null;
		for (Trips.Trip j : world.trips.jobs.values()) {
			if (token.equals(j.trackToken)) {
				t = j;
			}
		}
		if (t == null) {
			Wire.notFound(ex);
			return;
		}
		long now = world.clock();
		String[] states = { "Waiting for a vehicle", "Vehicle on its way", "Vehicle waiting at pick-up", "On board", "Arrived" };
		String state = !t.open() && (t.job.mState.mStatus & BaseJob.STATUS_CANCELED) != 0 ? "Cancelled"
				: states[Math.max(0, Math.min(states.length - 1, t.state()))];
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"5\">");
		html.append("<title>Job ").append(t.job.mId).append("</title></head><body>");
		html.append("<h1>").append(escape(t.company.name)).append("</h1>");
		html.append("<p id=\"state\">").append(state).append("</p>");
		html.append("<p>From: ").append(escape(t.job.getRoute().mFromText)).append("</p>");
		if (t.hasDest) {
			html.append("<p>To: ").append(escape(t.job.getRoute().mToText)).append("</p>");
		}
		if (t.vehicle != null && t.open()) {
			Coords c = world.position(t.vehicle, now);
			html.append(String.format(Locale.ROOT, "<p id=\"vehicle\">Vehicle %s, %s %s, at %.6f,%.6f</p>", escape(t.vehicle.callsign),
					escape(t.vehicle.driver.mFirstName), escape(t.vehicle.driver.mLastName), c.lat, c.lon));
		}
		html.append("<pre id=\"json\">").append(escape(world.trips.jobJSON(t).toString())).append("</pre></body></html>");
		Wire.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ images

	/** A small ARGB canvas with alpha blending. */
	static final class Canvas {
		final int w, h;
		final int[] px;

		Canvas(int w, int h) {
			this.w = w;
			this.h = h;
			this.px = new int[w * h];
		}

		void blend(int x, int y, int argb) {
			if (x < 0 || y < 0 || x >= w || y >= h) {
				return;
			}
			int a = argb >>> 24;
			int dst = px[y * w + x];
			int da = dst >>> 24;
			int oa = a + da * (255 - a) / 255;
			if (oa == 0) {
				return;
			}
			int r = (((argb >> 16) & 0xff) * a + ((dst >> 16) & 0xff) * da * (255 - a) / 255) / oa;
			int g = (((argb >> 8) & 0xff) * a + ((dst >> 8) & 0xff) * da * (255 - a) / 255) / oa;
			int b = ((argb & 0xff) * a + (dst & 0xff) * da * (255 - a) / 255) / oa;
			px[y * w + x] = (oa << 24) | (r << 16) | (g << 8) | b;
		}

		void roundRect(double x0, double y0, double x1, double y1, double radius, int argb) {
			for (int y = (int) y0; y < Math.ceil(y1); y++) {
				for (int x = (int) x0; x < Math.ceil(x1); x++) {
					double cx = Math.max(x0 + radius, Math.min(x1 - radius, x + 0.5));
					double cy = Math.max(y0 + radius, Math.min(y1 - radius, y + 0.5));
					double d = Math.hypot(x + 0.5 - cx, y + 0.5 - cy);
					if (d <= radius) {
						blend(x, y, argb);
					}
				}
			}
		}

		void ellipse(double cx, double cy, double rx, double ry, int argb) {
			for (int y = (int) (cy - ry); y <= cy + ry; y++) {
				for (int x = (int) (cx - rx); x <= cx + rx; x++) {
					double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry;
					if (dx * dx + dy * dy <= 1.0) {
						blend(x, y, argb);
					}
				}
			}
		}

		byte[] png() {
			return Wire.png(w, h, px);
		}
	}

	static int colorOf(String seed) {
		int hash = seed.hashCode();
		double hue = ((hash & 0xffff) % 360) / 60.0, sat = 0.55, val = 0.75;
		double c = val * sat, x = c * (1 - Math.abs(hue % 2 - 1)), m = val - c;
		double[][] rgb = { { c, x, 0 }, { x, c, 0 }, { 0, c, x }, { 0, x, c }, { x, 0, c }, { c, 0, x } };
		double[] p = rgb[(int) hue % 6];
		return 0xff000000 | (int) ((p[0] + m) * 255) << 16 | (int) ((p[1] + m) * 255) << 8 | (int) ((p[2] + m) * 255);
	}

	static byte[] logo(World.Company c, int w, int h) {
		Canvas k = new Canvas(w, h);
		int color = colorOf(c.name);
		k.roundRect(2, 2, w - 2, h - 2, 14, color);
		return k.png();
	}

	static byte[] vehicleImage(World.VType t, String image) {
		int w = 48, h = t.seats > 4 ? 104 : 92;
		Canvas k = new Canvas(w, h);
		switch (image) {
		case "shadow":
			k.roundRect(2, 2, w - 2, h - 2, 16, 0x40000000);
			break;
		case "base":
			k.roundRect(6, 6, w - 6, h - 6, 12, t.color);
			break;
		case "detail":
			k.roundRect(10, h * 0.22, w - 10, h * 0.36, 4, 0xcc1c2833);
			break;
		default:
			return null;
		}
		return k.png();
	}

	static byte[] avatarImage(World.Vehicle v) {
		int s = 128;
		Canvas k = new Canvas(s, s);
		k.ellipse(s / 2.0, s / 2.0, s / 2.0, s / 2.0, colorOf(v.avatar));
		return k.png();
	}
}
