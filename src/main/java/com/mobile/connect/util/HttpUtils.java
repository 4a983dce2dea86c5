package com.mobile.connect.util;

import com.belvivio.android.service.TlsSocketFactory;

import java.security.GeneralSecurityException;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients of the providers.
 */
public class HttpUtils {

	/**
	 * A connect waits at most 15 s, and a read waits at most 30 s for data. Either timeout
	 * surfaces as an IOException.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int SOCKET_TIMEOUT_MS = 30000;

	/**
	 * A new client with connect and read timeouts. https goes through TlsSocketFactory, which
	 * checks the server against the platform's trusted certificate authorities and strictly
	 * verifies its host name.
	 */
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", new TlsSocketFactory(), 443));
		} catch (GeneralSecurityException e) {
			// Without TLS there is no https scheme, so building the client fails at once rather
			// than returning an http-only client.
			throw new IllegalStateException("TLS is not available", e);
		}
		// SingleClientConnManager holds a single connection, so one client must not run two
		// requests at once.
		return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
	}
}
