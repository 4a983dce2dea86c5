package com.mobile.connect.util;

/**
 * Facts about the framework itself.
 */
public class ResourceUtil {

	/**
	 * Raising this changes the shopper id that the framework sends.
	 */
	private static final String VERSION = "1.0.0";

	/**
	 * The framework version, sent as part of the shopper id.
	 */
	public static String getVersion() {
		return VERSION;
	}
}
