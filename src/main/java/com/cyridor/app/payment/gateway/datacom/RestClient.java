/*
 * Lazily creates one shared Jersey client, configured once with connect and read timeouts, a
 * Jackson JSON provider and a silenced Jersey logger, and hands out WebTargets for given URLs.
 * getInstance builds the instance on first use and reuses it afterward.
 */
package com.cyridor.app.payment.gateway.datacom;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.glassfish.jersey.client.ClientConfig;

public class RestClient {

	private Client client;
	private ClientConfig clientConfig;
	private Logger jerseyLogger;

	private Client getClient() {
		return client;
	}

	private void init() {
		clientConfig = new ClientConfig();

		// Jersey reads these timeouts in milliseconds: 4 s to connect, 30 s to read.
		clientConfig = clientConfig.property("jersey.config.client.connectTimeout", 4000);
		clientConfig = clientConfig.property("jersey.config.client.readTimeout", 30000);
		clientConfig.register(JacksonJsonProvider.class);
		clientConfig = clientConfig.property("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

		jerseyLogger = Logger.getLogger("com.sun.jersey");
		// Turns off all output from the "com.sun.jersey" logger.
		jerseyLogger.setLevel(Level.OFF);

		client = ClientBuilder.newClient(clientConfig);
	}

	static RestClient instance;

	public RestClient() {
		init();
	}

	public static RestClient getInstance() {
		// The first call creates the instance; every later call returns the same one.
		if (instance == null) {
			instance = new RestClient();
		}
		return instance;
	}

	public WebTarget getResource(String resource) {
		// Each call builds a new WebTarget from the shared client.
		return getClient().target(resource);
	}
}
