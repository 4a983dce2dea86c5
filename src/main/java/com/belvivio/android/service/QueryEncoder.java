package com.belvivio.android.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Turns request parameters into an application/x-www-form-urlencoded string, used both as query
 * string and as request body.
 */
public final class QueryEncoder {

	private QueryEncoder() {
	}

	/**
	 * Encodes names and values as UTF-8 and joins them with '&', e.g. {a=1, b=x y} gives
	 * "a=1&b=x+y". Entries whose value is null are left out.
	 */
	public static String encode(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		// Entries come in the map's iteration order, which a HashMap does not fix.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The '&' goes before every entry except the first one written, so skipped null values
			// leave no stray separator.
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encodeComponent(entry.getKey()));
			query.append('=');
			query.append(encodeComponent(entry.getValue()));
		}
		return query.toString();
	}

	private static String encodeComponent(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime supports UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
