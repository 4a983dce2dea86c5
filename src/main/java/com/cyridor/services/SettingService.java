/*
 * Fetches the app's branding options from the server's live endpoint. It uses the request handling
 * inherited from JSONTCService, and reports network errors through the NetErrorHandler given to
 * the base class.
 */
package com.cyridor.services;

import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONTCService;
import com.cyridor.web.NetErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingService extends JSONTCService {

	static final String SERVICE_NAME = "live";
	public static final String SERVICE_METHOD = "app_options";
	private final String appId;

	public SettingService(NetErrorHandler handler, String appId) {
		super(handler);
		this.appId = appId;
	}

	@Override
	protected String getServiceURL() {
		// Read on each call, so a later ServiceSetup.setup changes where the next request goes.
		return ServiceSetup.getURL("/TaxiServer/" + SERVICE_NAME);
	}

	public void getBrandingSetting(JSONResponseListener listener) {
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("app_id", appId);
			// The millisecond timestamp makes each request's data differ from the one before.
			data.put("ts", System.currentTimeMillis());

			doGet(SERVICE_METHOD, data, listener, null);
		} catch (JSONException e) {
			// never
			e.printStackTrace();
		}

	}
}
