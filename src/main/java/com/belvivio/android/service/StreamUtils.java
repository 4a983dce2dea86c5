package com.belvivio.android.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads HTTP bodies.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding once at the end keeps intact a multi-byte character that was split across
			// two reads.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
