package com.mobile.connect.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients of the providers.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int SOCKET_TIMEOUT_MS = 30000;

	/**
	 * A new client with connect and read timeouts; https is checked against the platform's trusted
	 * certificate authorities.
	 */
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		return new DefaultHttpClient(params);
	}
}
