// Stand-in for the app's dispatch server (TaxiServer services, brand API) and for the map web services the code names (geocoding proxy, Google-shaped APIs): one in-memory server on loopback, not the app's code.
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listeners, all on 127.0.0.1 and all answering every path below:
 * <ul>
 * <li>the dispatch port (plain HTTP), which the app reaches through its server_settings.json;</li>
 * <li>port 80 (plain HTTP) for the hosts the code names with http:// (maps.googleapis.com);</li>
 * <li>port 443 (TLS, certificate from the keystore named by -Dstandin.keystore) for the hosts the
 * code names with https:// (mp1.dispatch.example, live.service.example, maps.example,
 * maps.googleapis.com, graph.facebook.com, ...), which the JVM hosts file points at 127.0.0.1.</li>
 * </ul>
 * Paths: /TaxiServer/{user,booker,payment,live,providers,Places}, /brand-api/v1/,
 * /maps/api/{geocode,place/autocomplete,place/details,directions}/json, /driver-avatar/,
 * /track/, and Facebook's Graph API on graph.facebook.com.
 */
public final class StandinServer {
	public static final String KEYSTORE_PROPERTY = "standin.keystore";
	public static final String KEYSTORE_PASSWORD_PROPERTY = "standin.keystorePassword";
	public static final int DEFAULT_DISPATCH_PORT = 8080;

	private final World world = new World();
	private final GatewayApi gateways = new GatewayApi(world);
	/** Facebook's Graph host shares the root path with the gateways' hosts. */
	private final FacebookApi facebook = new FacebookApi(world, gateways);
	private final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final ExecutorService executor;
	private int dispatchPort = -1;

	private StandinServer() {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			int n;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-server-" + (++n));
				t.setDaemon(true);
				return t;
			}
		});
		routes.put("/TaxiServer/user", new UserApi(world, facebook));
		routes.put("/TaxiServer/booker", new BookerApi(world));
		routes.put("/TaxiServer/payment", new PaymentApi(world));
		routes.put("/TaxiServer/live", new LiveApi(world));
		routes.put("/TaxiServer/providers", new DirectoryApi(world, false));
		routes.put("/TaxiServer/Places", new DirectoryApi(world, true));
		BrandApi brand = new BrandApi(world);
		routes.put(BrandApi.BRAND, brand);
		routes.put(BrandApi.AVATAR, brand);
		routes.put(BrandApi.TRACK, brand);
		routes.put("/maps/api/", new MapsApi(world));
		for (String path : GatewayApi.PATHS) {
			routes.put(path, gateways);
		}
		routes.put("/", facebook);
	}

	/** Starts only the dispatch listener (0 picks a free port). */
	public static StandinServer start(int dispatchPort) throws IOException {
		return start(dispatchPort, -1, -1);
	}

	/**
	 * Starts the listeners; a port below 0 leaves that listener out, 0 picks a free port. Ports
	 * 80 and 443 that cannot be bound are reported and left out; the dispatch port must bind.
	 */
	public static StandinServer start(int dispatchPort, int httpPort, int httpsPort) throws IOException {
		StandinServer s = new StandinServer();
		try {
			if (dispatchPort >= 0) {
				s.dispatchPort = s.listen(HttpServer.create(loopback(dispatchPort), 64)).getAddress().getPort();
			}
			if (httpPort >= 0) {
				try {
					s.listen(HttpServer.create(loopback(httpPort), 64));
				} catch (IOException e) {
					System.err.println("[standin] port " + httpPort + " not bound: " + e);
				}
			}
			if (httpsPort >= 0) {
				SSLContext tls = tls();
				if (tls == null) {
					System.err.println("[standin] no -D" + KEYSTORE_PROPERTY + "; TLS port " + httpsPort + " left out");
				} else {
					try {
						HttpsServer https = HttpsServer.create(loopback(httpsPort), 64);
						https.setHttpsConfigurator(new HttpsConfigurator(tls));
						s.listen(https);
					} catch (IOException e) {
						System.err.println("[standin] port " + httpsPort + " not bound: " + e);
					}
				}
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	private static InetSocketAddress loopback(int port) {
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
	}

	private HttpServer listen(HttpServer server) {
		for (Map.Entry<String, HttpHandler> r : routes.entrySet()) {
			server.createContext(r.getKey(), r.getValue());
		}
		server.setExecutor(executor);
		server.start();
		servers.add(server);
		System.out.println("[standin] listening on " + (server instanceof HttpsServer ? "https://" : "http://")
				+ server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		return server;
	}

	private static SSLContext tls() throws IOException {
		String path = System.getProperty(KEYSTORE_PROPERTY);
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		char[] password = System.getProperty(KEYSTORE_PASSWORD_PROPERTY, "changeit").toCharArray();
		Exception last = null;
		for (String type : new String[] { KeyStore.getDefaultType(), "PKCS12", "JKS" }) {
			try (InputStream in = new FileInputStream(path)) {
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(in, password);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password);
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(kmf.getKeyManagers(), null, null);
				return ctx;
			} catch (Exception e) {
				last = e;
			}
		}
		throw new IOException("cannot read keystore " + path, last);
	}

	/** Adds a path to every listener, e.g. for another stand-in served on the same hosts. */
	public synchronized void route(String pathPrefix, HttpHandler handler) {
		routes.put(pathPrefix, handler);
		for (HttpServer s : servers) {
			s.createContext(pathPrefix, handler);
		}
	}

	/** The dispatch listener's port, or -1 when it was left out. */
	public int getDispatchPort() {
		return dispatchPort;
	}

	/** What the app's tcsettings/server_settings.json must hold to reach the dispatch listener. */
	public String serverSettingsJson() {
		return "{\"url\":\"127.0.0.1\",\"port\":" + dispatchPort + ",\"protocol\":\"http\"}";
	}

	/** Writes tcsettings/server_settings.json under the given external storage directory. */
	public File writeServerSettings(File externalStorage) throws IOException {
		File dir = new File(externalStorage, "tcsettings");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		File f = new File(dir, "server_settings.json");
		try (Writer w = new OutputStreamWriter(new java.io.FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(serverSettingsJson());
		}
		return f;
	}

	/**
	 * Makes a company take cards through the gateway with this processor number (the app's
	 * GatewayId: 1 Belvivio, 2 eWay, 3 Stripe, 5 PayU, 7 Conekta, 9 Peach, 12 Conekta 2, 13 Datacom),
	 * with a new key of that gateway's stand-in.
	 */
	public void setCardProcessor(int companyId, int processor) {
		gateways.setProcessor(companyId, processor);
	}

	/** How many requests the card gateways' stand-ins were sent. */
	public int gatewayCalls() {
		return gateways.calls();
	}

	/** Card charges end paid only after a test's own call with true; they end unpaid otherwise. */
	public void setChargesApproved(boolean approved) {
		world.chargesApproved = approved;
	}

	/** Adds a user of Facebook's stand-in, as one signed up at Facebook. */
	public void addFacebookUser(String id, String email, String firstName, String lastName) {
		facebook.addUser(id, email, firstName, lastName);
	}

	/**
	 * The access token Facebook's login page issues the user for the app once the user granted
	 * these permissions (comma-separated, e.g. "public_profile,email").
	 */
	public String facebookToken(String userId, String permissions) {
		return facebook.issueToken(userId, permissions);
	}

	/** What the Facebook user posted through Graph, oldest first: each post's action and fields as JSON. */
	public List<String> facebookPosts(String userId) {
		return facebook.posts(userId);
	}

	/** Simulated seconds per real second for the jobs' progress (default 10, -Dstandin.timeScale). */
	public void setTimeScale(double scale) {
		world.timeScale = scale;
	}

	/**
	 * Moves a job to its next state now (waiting, on board, arrived and closed), or, once closed,
	 * its accepted card charge to its next state; false when nothing moved.
	 */
	public boolean advanceJob(long jobId) {
		synchronized (world) {
			long now = world.clock();
			world.tick(now);
			return world.trips.forward(jobId, now);
		}
	}

	/** The ids of all jobs booked so far, oldest first. */
	public List<Long> jobIds() {
		synchronized (world) {
			return new ArrayList<Long>(world.trips.jobs.keySet());
		}
	}

	/**
	 * A business account that a company gives the rider with this e-mail, as its office would (no
	 * app screen makes one): billed by the company, requiring the job fields of the app's
	 * requirement JSON (e.g. [{"g":1,"t":1,"f":"extra.acc_extra.cost_code","p":["CC-100"]}]), and
	 * listed in the rider's next login. Returns the account's id.
	 */
	public int addAccount(String riderEmail, int companyId, String name, String requirements) throws JSONException {
		synchronized (world) {
			return world.addAccount(world.accountByEmail(riderEmail), world.companies.get(companyId), name, new JSONArray(requirements),
					world.clock()).mId;
		}
	}

	/** Every e-mail and SMS the server "sent", as "kind to address: text". */
	public List<String> outbox() {
		List<String> list = new ArrayList<String>();
		synchronized (world.outbox) {
			for (World.Message m : world.outbox) {
				list.add(m.toString());
			}
		}
		return list;
	}

	/** The text of the last message sent to an address or phone number, or null. */
	public String lastMessageTo(String to) {
		synchronized (world.outbox) {
			for (int i = world.outbox.size() - 1; i >= 0; i--) {
				if (world.outbox.get(i).to.equalsIgnoreCase(to)) {
					return world.outbox.get(i).text;
				}
			}
		}
		return null;
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
		executor.shutdownNow();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Arguments: [dispatchPort [httpPort [httpsPort]]], defaults 8080 80 443; -1 leaves a listener
	 * out. TLS needs -Dstandin.keystore=target/standin.jks (password -Dstandin.keystorePassword,
	 * default changeit).
	 */
	public static void main(String[] args) throws Exception {
		int dispatch = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_DISPATCH_PORT;
		int http = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int https = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		final StandinServer s = start(dispatch, http, https);
		System.out.println("[standin] server_settings.json: " + s.serverSettingsJson());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				s.stop();
			}
		});
		Thread.currentThread().join();
	}
}
