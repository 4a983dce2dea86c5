package com.cyridor.app.base;

/**
 * Process-wide flags copied from branding settings and resources in CyriDorAppBase.onCreate.
 * They hold Java defaults (false, 0, null) until then.
 */
public class CyriDorAppSettings {

	/**
	 * Reset during startup to the passenger app id from branding, or an empty string, never null
	 * after onCreate.
	 */
	public static String appId;
	public static int brandedCompanyId;
	public static int brandedProviderIdx;
	/**
	 * True only when brandedCompanyId is above zero.
	 */
	public static boolean isBranded;

	public static boolean areVehiclesHailable;
	public static boolean canSetDestination;
	public static boolean doesRequireDestination;

	public static boolean isVerificationRequired;
	public static boolean requireOpenSession; // whether to require an open session before doing any booking
	public static boolean isAsapDisabled; // whether to lock down the ride now option
	
	public static boolean socialSharingEnabled;  // whether to enable social media
	public static boolean driverPicturesEnabled; // whether to show driver pictures
	public static boolean rateDriverEnabled; // whether to allow rating the driver

	public static String driverAvatarBaseURL;

	public static boolean accountBookingDisable;
	public static boolean accountBookingDisablePersonal;
	public static boolean accountBookingFilterByBrandCompanyId;
	public static boolean accountBookingDisableDirect;
	public static boolean accountBookingDisableBilled;

	public static boolean cardPaymentsEnabled;
	
	public static boolean hidePriceBeforeBooking;
	
	public static boolean driverFullLastName;

}
