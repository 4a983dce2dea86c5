// Stand-in for the part of Facebook the app's Facebook SDK and the dispatch server call (not the app's code, not Facebook): its users, the access tokens its login page issues them, and the Graph API on graph.facebook.com (me, me/permissions, an action posted on me/<action>, batches of these).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook's users and the tokens issued to them are added by a test's calls (as a rider signs up
 * at Facebook and goes through its login page); a user's permissions are those its logins granted.
 * Graph answers only tokens issued here. Requests to other hosts go on to the handler given.
 */
final class FacebookApi implements HttpHandler {
	static final String GRAPH_HOST = "graph.facebook.com";
	static final String PUBLISH = "publish_actions";

	/** A Facebook user, the permissions granted to the app and what was posted. */
	static final class User {
		final String id;
		final String email;
		final String firstName;
		final String lastName;
		final Set<String> permissions = new LinkedHashSet<String>();
		final List<String> posts = new ArrayList<String>();

		User(String id, String email, String firstName, String lastName) {
			this.id = id;
			this.email = email;
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	private final World world;
	private final HttpHandler others;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();

	FacebookApi(World world, HttpHandler others) {
		this.world = world;
		this.others = others;
	}

	synchronized void addUser(String id, String email, String firstName, String lastName) {
		users.put(id, new User(id, email, firstName, lastName));
	}

	/** A token as the login page issues it after the user granted these permissions (comma-separated). */
	synchronized String issueToken(String userId, String permissions) {
		User u = users.get(userId);
		if (u == null) {
			throw new IllegalArgumentException("no Facebook user " + userId);
		}
		for (String p : permissions.split(",")) {
			u.permissions.add(p.trim());
		}
		String token = "EAA" + world.token(24);
		tokens.put(token, u);
		return token;
	}

	/** The user a token was issued to, or null. */
	synchronized User user(String token) {
		return token != null ? tokens.get(token) : null;
	}

	synchronized List<String> posts(String userId) {
		User u = users.get(userId);
		return u != null ? new ArrayList<String>(u.posts) : new ArrayList<String>();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || !host.split(":")[0].equalsIgnoreCase(GRAPH_HOST)) {
			others.handle(ex);
			return;
		}
		try {
			Map<String, String> params = Wire.query(ex.getRequestURI().getRawQuery());
			params.putAll(form(ex));
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod().toUpperCase();
			int status = 200;
			String body;
			if (path.equals("/") && params.containsKey("batch")) {
				body = batch(new JSONArray(params.get("batch")), params.get("access_token")).toString();
			} else {
				JSONObject reply = call(method, path, params);
				body = reply.toString();
				status = reply.has("error") ? 400 : 200;
			}
			Wire.send(ex, status, "text/javascript; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			Wire.send(ex, 400, "text/javascript; charset=UTF-8", error(100, "(#100) " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The entries of a batch, each run as its own call; the answers in the batch's shape. */
	private JSONArray batch(JSONArray entries, String token) throws JSONException {
		JSONArray answers = new JSONArray();
		// A batch of any length is run here, unlike Facebook, which refuses a batch of more than
		// 50 requests.
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			String url = e.getString("relative_url");
			int q = url.indexOf('?');
			Map<String, String> params = Wire.query(q < 0 ? null : url.substring(q + 1));
			params.putAll(Wire.query(e.optString("body", null)));
			if (!params.containsKey("access_token") && token != null) {
				params.put("access_token", token);
			}
			JSONObject reply = call(e.optString("method", "GET").toUpperCase(), "/" + (q < 0 ? url : url.substring(0, q)), params);
			JSONArray headers = new JSONArray().put(new JSONObject().put("name", "Content-Type").put("value", "text/javascript; charset=UTF-8"));
			answers.put(new JSONObject().put("code", reply.has("error") ? 400 : 200).put("headers", headers).put("body", reply.toString()));
		}
		return answers;
	}

	/** One Graph call on a path such as /v2.2/me; the answer, or {"error":{..}}. */
	private JSONObject call(String method, String path, Map<String, String> params) throws JSONException {
		// Any version prefix is stripped, so every Graph version answers alike here. Facebook
		// answers by version: from v2.4, /me without fields gives only id and name, while fields()
		// here gives all.
		String edge = path.replaceFirst("^/(v[0-9.]+/)?", "");
		User u = user(params.get("access_token"));
		if (u == null) {
			return error(190, "Invalid OAuth access token.");
		}
		synchronized (this) {
			if (edge.equals("me") && method.equals("GET")) {
				return fields(u, params.get("fields"));
			}
			if (edge.equals("me/permissions") && method.equals("GET")) {
				JSONArray data = new JSONArray();
				for (String p : u.permissions) {
					data.put(new JSONObject().put("permission", p).put("status", "granted"));
				}
				return new JSONObject().put("data", data);
			}
			if (edge.startsWith("me/") && edge.indexOf(':') > 0 && method.equals("POST")) {
				if (!u.permissions.contains(PUBLISH)) {
					return error(200, "(#200) Requires extended permission: " + PUBLISH);
				}
				JSONObject post = new JSONObject().put("id", world.token(8)).put("action", edge.substring(3));
				for (Map.Entry<String, String> p : params.entrySet()) {
					if (!p.getKey().equals("access_token") && !p.getKey().equals("format") && !p.getKey().equals("sdk")) {
						post.put(p.getKey(), p.getValue());
					}
				}
				u.posts.add(post.toString());
				return new JSONObject().put("id", post.getString("id"));
			}
		}
		return error(2500, "Unknown path components: /" + edge);
	}

	/** The user's fields, those asked for or Facebook's default ones; the e-mail only with its permission. */
	private static JSONObject fields(User u, String asked) throws JSONException {
		JSONObject all = new JSONObject().put("id", u.id).put("name", u.firstName + " " + u.lastName)
				.put("first_name", u.firstName).put("last_name", u.lastName);
		if (u.permissions.contains("email")) {
			all.put("email", u.email);
		}
		if (asked == null || asked.isEmpty()) {
			return all;
		}
		JSONObject some = new JSONObject().put("id", u.id);
		for (String f : asked.split(",")) {
			if (all.has(f.trim())) {
				some.put(f.trim(), all.get(f.trim()));
			}
		}
		return some;
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body's fields: url-encoded, or multipart as the SDK sends them (gzipped or not). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type != null ? type.indexOf("boundary=") : -1;
		if (at < 0) {
			return Wire.query(body);
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String part : body.split("--" + type.substring(at + "boundary=".length()).trim())) {
			int gap = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (gap < 0 || name < 0 || name > gap) {
				continue;
			}
			String value = part.substring(gap + 4);
			fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		return fields;
	}
}
