package com.cyridor.datatypes;

import com.cyridor.devicetracker.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of identifiers that are sent to the server in place of the identifiers themselves.
 */
public class Security {

	/**
	 * The SHA digest of the text's UTF-8 bytes, as lower-case hex; null when the digest cannot be
	 * made.
	 */
	public String getSHADigest(String text) {
		try {
			// "SHA" names SHA-1, so the result is 20 bytes, written as 40 hex chars.
			MessageDigest digest = MessageDigest.getInstance("SHA");
			return Utils.byteArrayToHexString(digest.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Both failures fall through to return null. A null text throws NullPointerException
			// instead.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
