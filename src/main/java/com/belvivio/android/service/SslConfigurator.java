package com.belvivio.android.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the SDK's TLS connections. It checks server certificates against the
 * platform's trusted certificate authorities.
 */
public final class SslConfigurator implements X509TrustManager {

	private final X509TrustManager platformTrustManager;

	public SslConfigurator() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store selects the platform's trusted certificate authorities.
			factory.init((KeyStore) null);
			// The first X509TrustManager in the list is used. A factory without one makes the
			// constructor throw IllegalStateException.
			platformTrustManager = findX509TrustManager(factory.getTrustManagers());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No platform trust manager", e);
		}
	}

	/**
	 * Makes the connection use TLS with this trust manager. Must be called before the connection
	 * connects.
	 */
	public static void configure(HttpsURLConnection connection) throws GeneralSecurityException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A new trust manager, and so a new factory lookup, is built for every connection
		// configured.
		sslContext.init(null, new TrustManager[] { new SslConfigurator() }, null);
		// Only this connection gets the socket factory. The default for other HttpsURLConnections
		// is left as it is.
		connection.setSSLSocketFactory(sslContext.getSocketFactory());
	}

	private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) throws GeneralSecurityException {
		for (TrustManager trustManager : trustManagers) {
			if (trustManager instanceof X509TrustManager) {
				return (X509TrustManager) trustManager;
			}
		}
		throw new GeneralSecurityException("No X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// All three methods delegate, so what is accepted is exactly what the platform accepts.
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}
}
