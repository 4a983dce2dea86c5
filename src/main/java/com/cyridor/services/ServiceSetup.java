/*
 * Holds the global server address that the services build their URLs from. setup should run before
 * any requests are made, because getURL only appends the endpoint to SERVER_URL.
 */
package com.cyridor.services;

public class ServiceSetup {
	public static String SERVER_DOMAIN = "192.168.1.15";
	public static int SERVER_PORT = 0;
	public static String PROTOCOL = "https";
	public static String SERVER_URL = PROTOCOL + "://" + SERVER_DOMAIN + (SERVER_PORT != 0 ? (":" + Integer.toString(SERVER_PORT)) : (""));

	public static void setup(String domain, int port, String protocol) {
		SERVER_DOMAIN = domain;
		SERVER_PORT = port;
		PROTOCOL = protocol;
		// The static initializer runs only once, so the URL is rebuilt here; a port of 0 leaves
		// the port out of the URL.
		SERVER_URL = PROTOCOL + "://" + SERVER_DOMAIN + (port != 0 ? (":" + Integer.toString(port)) : (""));
	}

	public static String getURL(String endpoint) {
		return SERVER_URL + endpoint;
	}
}
