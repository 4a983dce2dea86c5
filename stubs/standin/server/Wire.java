// Stand-in for the dispatch server's wire layer (not the app's code): HTTP helpers, the {"method","data"} / {"retcode","data"} envelope and a small PNG writer.
package standin.server;

import com.cyridor.devicetracker.datatypes.Result;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONException;
import org.json.JSONObject;

final class Wire {
	private Wire() {
	}

	/** An answer with a non-zero retcode: one of the app's own Result codes, with FAILURE set. */
	static final class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code | Result.FAILURE;
		}
	}

	/** One JSON call as the app sends it. */
	static final class Call {
		String method;
		JSONObject data;
		boolean post;
		long now;
		World.Session session;
		HttpExchange exchange;
		String setCookie;

		World.Account account() throws Fail {
			if (session == null) {
				throw new Fail(Result.NOLOGIN, "no session");
			}
			return session.account;
		}
	}

	/**
	 * Base of the JSON services: GET ?get=METHOD&data=<url-encoded JSON>, or POST of
	 * {"method":..,"data":{..}}; the answer is {"retcode":0,"data":{..}} or a retcode with err_msg.
	 */
	abstract static class JsonApi implements HttpHandler {
		final World world;

		JsonApi(World world) {
			this.world = world;
		}

		abstract JSONObject answer(Call call) throws Fail, JSONException;

		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				Call call = new Call();
				call.exchange = ex;
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				try {
					if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
						JSONObject body = new JSONObject(body(ex));
						call.method = body.optString("method", null);
						call.data = body.optJSONObject("data");
						call.post = true;
					} else {
						call.method = q.get("get");
						String data = q.get("data");
						call.data = data != null ? new JSONObject(data) : null;
					}
				} catch (JSONException e) {
					json(ex, 200, failure(Result.FAILURE | Result.DATAEXCEPTION, "malformed request"));
					return;
				}
				if (call.data == null) {
					call.data = new JSONObject();
				}
				if (call.method == null) {
					json(ex, 200, failure(Result.FAILURE | Result.DATAEXCEPTION, "no method"));
					return;
				}
				JSONObject reply;
				synchronized (world) {
					call.now = world.clock();
					world.tick(call.now);
					call.session = world.session(cookie(ex, World.SESSION_COOKIE), call.now);
					try {
						JSONObject data = answer(call);
						reply = new JSONObject();
						reply.put("retcode", Result.OK);
						reply.put("data", data != null ? data : new JSONObject());
					} catch (Fail f) {
						reply = failure(f.code, f.getMessage());
					} catch (JSONException e) {
						reply = failure(Result.FAILURE | Result.DATAEXCEPTION, e.getMessage());
					} catch (RuntimeException e) {
						e.printStackTrace();
						reply = failure(Result.FAILURE | Result.INTERNAL_ERROR, e.toString());
					}
				}
				if (call.setCookie != null) {
					ex.getResponseHeaders().add("Set-Cookie", call.setCookie);
				}
				json(ex, 200, reply);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}

		static JSONObject failure(int code, String message) {
			JSONObject reply = new JSONObject();
			try {
				reply.put("retcode", code);
				reply.put("err_msg", message != null ? message : "");
			} catch (JSONException ignore) {
			}
			return reply;
		}

		static Fail unknown(Call call) {
			return new Fail(Result.DATAEXCEPTION, "unknown method " + call.method);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		// The JSON services send UTF-8; the plain-HTTP services send StringEntity's default, ISO-8859-1.
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.UTF_8;
		int at = type != null ? type.toLowerCase(Locale.ROOT).indexOf("charset=") : -1;
		if (at >= 0) {
			try {
				charset = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
			} catch (RuntimeException ignore) {
				// An unknown charset is read as UTF-8.
			}
		}
		return new String(out.toByteArray(), charset);
	}

	static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String part : header.split(";")) {
				String p = part.trim();
				if (p.startsWith(name + "=")) {
					return p.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	static void json(HttpExchange ex, int status, JSONObject json) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", type);
		h.set("Cache-Control", "no-cache");
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A w*h RGBA PNG from ARGB pixels. */
	static byte[] png(int w, int h, int[] argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int p = argb[y * w + x];
					raw.write((p >> 16) & 0xff);
					raw.write((p >> 8) & 0xff);
					raw.write(p & 0xff);
					raw.write((p >>> 24) & 0xff);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!deflater.finished()) {
				z.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(new byte[] { 8, 6, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}
}
