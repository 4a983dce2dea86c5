package com.belvivio.android.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory that only allows strict hostname verification.
 */

public final class TlsSocketFactory extends SSLSocketFactory {

	/** The delegate. */
	private final javax.net.ssl.SSLSocketFactory delegate;

    /**
     * Instantiates a new TLS socket factory.
     * 
     * @throws KeyManagementException the key management exception
     * @throws KeyStoreException the key store exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws UnrecoverableKeyException the unrecoverable key exception
     */
	public TlsSocketFactory() throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		// A null KeyStore lets the Apache superclass construct without client keys; the actual
		// sockets come from the delegate built below.
		super((KeyStore) null);
		final SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only the trust decision is customized: null key managers and null SecureRandom pick the
		// platform defaults.
		sslContext.init(null, createTrustManagers(), null);

		this.delegate = sslContext.getSocketFactory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.conn.ssl.SSLSocketFactory#connectSocket(java.net.Socket,
	 * java.lang.String, int, java.net.InetAddress, int,
	 * org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		// A caller-supplied socket must already be an SSLSocket, or this cast throws
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock
				: createSocket());

		// Binding only happens when a local address or a positive port is requested; a negative
		// port then means any port.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// The connect timeout and the read timeout both come from the HttpParams; zero means wait
		// without limit.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);

		try {
			// Hostname is checked after the handshake-capable connect; on failure the socket is
			// closed so it never leaks to the caller.
			STRICT_HOSTNAME_VERIFIER.verify(host, sslsock);
			// hostname verification passed
		} catch (IOException iox) {
			// close the socket before re-throwing the exception
			try {
				sslsock.close();
			} catch (Exception x) { /* ignore */
			}
			throw iox;
		}

		return sslsock;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket,
	 * java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// A port of -1 means "unspecified" and is mapped to the HTTPS default 443.
		if (port == -1) {
			port = 443;
		}

		Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);
		// Layered sockets get the same strict check; a mismatch throws IOException, but this path
		// does not close the socket.
		STRICT_HOSTNAME_VERIFIER.verify(host, (SSLSocket) sslSocket);

		return sslSocket;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.conn.ssl.SSLSocketFactory#setHostnameVerifier(org.apache
	 * .http.conn.ssl.X509HostnameVerifier)
	 */
	@Override
	public void setHostnameVerifier(
			org.apache.http.conn.ssl.X509HostnameVerifier hostnameVerifier) {
		// Replacing the verifier is refused outright so strict verification cannot be switched
		// off.
		throw new IllegalArgumentException(
				"Only strict hostname verification (default)  is supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#getHostnameVerifier()
	 */
	@Override
	public org.apache.http.conn.ssl.X509HostnameVerifier getHostnameVerifier() {
		return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
	}

	/**
	 * Creates the trust managers.
	 * 
	 * @return the trust manager[]
	 */
	private static TrustManager[] createTrustManagers() {
		return new TrustManager[] { new SslConfigurator() };
	}

}
