package com.belvivio.android.service;

/**
 * Errors of reading bridge results.
 */
public final class BridgeResults {

	/**
	 * Private, so the class cannot be created and only groups the exception below.
	 */
	private BridgeResults() {
	}

	/**
	 * Thrown by HttpClient when asked to parse a bridge response into a type it does not know.
	 */
	public static class UnknownBridgeTypeException extends Exception {
	}
}
