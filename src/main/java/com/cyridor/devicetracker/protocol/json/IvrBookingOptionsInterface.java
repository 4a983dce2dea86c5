/*
 * Names the methods of the "ivr" service, each pairing its wire name with a GET or POST type.
 * getFromName looks a wire name up in sNameMap, which stays empty until initNameMap has run.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;
import java.util.Map;

public class IvrBookingOptionsInterface {
	public static final String SERVICE_NAME = "ivr";

	public enum Method {

		GET_SETTINGS("settings", JSONMethodType.GET),
		GET_MENU("menu", JSONMethodType.GET),
		GET_MENU_ACTION("menu_action", JSONMethodType.GET),
		POST_SAVE_SETTINGS("save_settings", JSONMethodType.POST),
		POST_JOB("add_job", JSONMethodType.POST);

		public final String name;
		public final JSONMethodType type;

		private Method(String name, JSONMethodType type) {
			this.name = name;
			this.type = type;
		}


		public static Map<String, Method> sNameMap = new HashMap<String, Method>();

		/**
		 * Must run before getFromName can find anything; running it again only re-puts the same
		 * entries.
		 */
		public static void initNameMap() {
			for (Method method : Method.values()) {
				sNameMap.put(method.name, method);
			}
		}

		/**
		 * Returns null for a name with no entry, including any name looked up before initNameMap.
		 */
		public static Method getFromName(String name) {
			return sNameMap.get(name);
		}
	}
}
