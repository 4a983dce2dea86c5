/*
 * Defines the "client" service's API version, error codes and callable methods. Error codes sit in
 * bits 16 to 27, selected by Error.MASK, with related codes kept in blocks such as 0x21 to 0x24
 * for invalid profile fields. Method pairs each wire name with a GET or POST type, and getFromName
 * resolves a wire name only after initNameMap has filled sNameMap.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONClientInterface {
	public static final String SERVICE_NAME = "client";
	
	/**
	 * A single version number for this service; the error WRONG_API_VERSION has a code of its own.
	 */
	public static final int API_VERSION = 3;

	public class Error {
		/**
		 * Equals 0x0FFF0000, so for example INVALID_EMAIL, 0x21 << 16, is 0x00210000 and passes
		 * through unchanged.
		 */
		public static final int MASK = (0xFFF << 16);
	
		public static final int WRONG_API_VERSION = (0x1 << 16);
		public static final int USER_EXISTS = (0x2 << 16);
		public static final int WRONG_PASSWORD = (0x3 << 16);
		/**
		 * Starts the 0x21 to 0x24 block of errors for rejected profile fields.
		 */
		public static final int INVALID_EMAIL = (0x21 << 16);
		public static final int INVALID_PASSWORD = (0x22 << 16);
		public static final int INVALID_FIRSTNAME = (0x23 << 16);
		public static final int INVALID_LASTNAME = (0x24 << 16);

		/**
		 * 0x31 << 16 is 0x00310000, starting a separate block after the field errors.
		 */
		public static final int ACCOUNTINVITE_EXPIRED = (0x31 << 16);

	}

	public enum Method {

		GET_USERNAME("username", JSONMethodType.GET),
		GET_FAVORITES("favorites", JSONMethodType.GET),
		GET_PROFILE("profile", JSONMethodType.GET),
		GET_NOTIFICATIONS("notifies", JSONMethodType.GET),
		GET_VOUCHERS("vouchers", JSONMethodType.GET),
		GET_FACEBOOK_CLIENT_STUB("facebook_client_stub", JSONMethodType.GET),
		POST_LOGIN("login", JSONMethodType.POST),
		POST_LOGOUT("logout", JSONMethodType.POST),
		POST_REGISTER("register", JSONMethodType.POST),
		POST_UPDATEPROFILE("updateprofile", JSONMethodType.POST),
		POST_REQUESTSMSCODE("requestsmscode", JSONMethodType.POST),
		POST_VERYPHONE("verifyphone", JSONMethodType.POST),
		POST_SETFAVORITES("setfavorites", JSONMethodType.POST),
		POST_LINKACCOUNT("linkaccount", JSONMethodType.POST),
		POST_CLAIMVOUCHER("claim_voucher", JSONMethodType.POST),
		POST_LOGIN_FACEBOOK("facebooklogin", JSONMethodType.POST),
		POST_LINK_FACEBOOK("facebook_link", JSONMethodType.POST),
		POST_REQUESTPWDRESETCODE("requestpwdresetcode", JSONMethodType.POST),
		POST_REQUESTACTIVATIONCODE("requestactivationcode", JSONMethodType.POST),
		POST_MODIFYPWDWITHTOKEN("modifypwdwithtoken", JSONMethodType.POST),
		POST_MODIFYPASSWORD("modifypassword", JSONMethodType.POST),
		POST_SEND_REFERRAL("send_referral", JSONMethodType.POST);

		public final String name;
		public final JSONMethodType type;

		private Method(String name, JSONMethodType type) {
			this.name = name;
			this.type = type;
		}


		/**
		 * Empty until initNameMap runs; lookups before that all fail.
		 */
		public static HashMap<String, Method> sNameMap = new HashMap<String, Method>();

		/**
		 * Each wire name is distinct, so every constant gets its own entry; calling this twice
		 * leaves the map unchanged.
		 */
		public static void initNameMap() {
			for (Method method : Method.values()) {
				sNameMap.put(method.name, method);
			}
		}

		/**
		 * Returns null for a name with no entry, such as one the map does not list.
		 */
		public static Method getFromName(String name) {
			return sNameMap.get(name);
		}


	}
}
