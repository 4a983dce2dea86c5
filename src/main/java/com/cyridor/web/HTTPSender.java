/*
 * Runs one worker thread that sends the requests handed to it by setRequest, one at a time,
 * through its own HTTP client with 15-second connect and read timeouts. The worker polls its
 * single request slot under mLock and sends only when the wrapper still names this sender as its
 * owner and has mDoSend set, clearing that flag so each hand-off is sent once. The outcome goes to
 * the wrapper's setResponse, and the wrapper is then posted to the handler to run on that
 * handler's thread. The slot is freed on a later pass, once the wrapper's mSender no longer refers
 * to this sender.
 */
package com.cyridor.web;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HTTPSender extends Thread {
	private Handler handler;
	private final DefaultHttpClient mHTTPClient;
	private final Object mLock;
	public static final int ERROR_NONE = 0;
	public static final int ERROR_PROTOCOLEXCEPTION = 1;
	public static final int ERROR_IO_EXCEPTION = 2;
	public static final int ERROR_NULL = 3;
	private RequestWrapper wrapper;

	protected HTTPSender(Handler handler) {
		this.wrapper = null;
		mLock = new Object();
		this.handler = handler;
		mHTTPClient = new DefaultHttpClient();
		setName("httpSender");
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		mHTTPClient.setParams(params);

		mHTTPClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		mHTTPClient.getParams().setParameter("http.protocol.element-charset", "UTF-8");
		mHTTPClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
				while (it.hasNext()) {
					HeaderElement he = it.nextElement();
					String param = he.getName();
					String value = he.getValue();
					if (value != null && param.equalsIgnoreCase("timeout")) {
						try {
							// The server's keep-alive timeout is in seconds and is cut by one
							// second to leave a margin: timeout=5 gives 4000 ms, and timeout=0
							// gives max(-1000, 0) = 0.
							return Math.max(Long.parseLong(value) * 1000 - 1000, 0);
						} catch (NumberFormatException ignore) {
						}
					}
				}
				// With no usable timeout header, idle connections are kept for 14 seconds.
				return 14 * 1000;
			}
		});

	}

	
	public boolean isBusy() {
		return wrapper != null;
	}

	public CookieStore getCookieStore() {
		return mHTTPClient.getCookieStore();
	}

	public void setCookieStore(CookieStore cookieStore) {
		mHTTPClient.setCookieStore(cookieStore);
	}

	/**
	 * Claims the slot only if it is empty and returns false otherwise, so the caller must keep the
	 * request queued; setting mSender marks this sender as the wrapper's owner for the check in
	 * run.
	 */
	public boolean setRequest(RequestWrapper rw) {
		boolean done = false;
		synchronized (mLock) {
			if (wrapper == null) {
				wrapper = rw;
				wrapper.mSender = this;
				done = true;
			}
		}
		return done;
	}

	

	@Override
	public void run() {
		int sleep = 10;
		while (true) {
			RequestWrapper rw = null;

			synchronized (mLock) {
				if (wrapper != null) {
					// The owner link was changed elsewhere after the request was handled, so the
					// slot is freed and polling goes back to the slower 10 ms.
					if (wrapper.mSender != this) {
						wrapper = null;
						sleep = 10;
					} else if (wrapper.mDoSend) {
						wrapper.mDoSend = false;
						rw = wrapper;
					}
				}
			}
			if (rw != null) {
				int attempt = 0;
				boolean allOK = false;
				int error = 0;

				try {
					// Only GET requests get a second attempt.
					int attempts = rw.mRequest.getMethod().equals(HttpGet.METHOD_NAME) ? 2 : 1;

					while (true) {
						try {
							synchronized (mHTTPClient) {
								HttpResponse response = mHTTPClient.execute(rw.mRequest);
								// A non-zero return from the listener means the response was not
								// accepted and counts as a failed attempt.
								int ret = rw.setResponse(response, 0);
								// Release the connection.
								response.getEntity().consumeContent();
								allOK = (ret == 0);
							}
							// Pause before the next attempt.
							if (!allOK) {
								try {
									Thread.sleep(300);
								} catch (InterruptedException ignored) {
								}
							}
						} catch (ClientProtocolException e) {
							error = ERROR_PROTOCOLEXCEPTION;
						} catch (IOException e) {
							error = ERROR_IO_EXCEPTION;
						}
						++attempt;
						// For a GET that fails twice, attempt goes 1, then 2, and the loop stops;
						// error keeps the code of the last exception, or 0 if the listener only
						// rejected the response.
						if (allOK || attempt >= attempts) {
							break;
						}
					}
				} catch (NullPointerException e1) {
					rw.mRequest.abort();
				} catch (OutOfMemoryError e2) {
					throw (e2);
				}
				if (!allOK) {
					// A failed request is reported to the listener once more, with no response and
					// the error code, before it is posted.
					rw.setResponse(null, error);
				}
				handler.post(rw);
				// Right after a request, the worker polls every 1 ms until the slot is freed.
				sleep = 1;
			}

			try {
				sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
