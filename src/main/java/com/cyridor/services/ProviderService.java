/*
 * Builds JSON requests about providers and sends them in the background to the server's providers
 * endpoint. The requests cover searches, capability queries, lookups by id, calls, ratings, error
 * reports and suggestions. The class keeps no state and decodes nothing. Each public method wraps
 * its payload and hands the caller's ResponseListener through doPost or doGet to AsyncSender via
 * CallbackWrapper, with null user data. The listener therefore receives the raw JSON reply and
 * must tell requests apart by the method argument. getMultiple is the only GET; the other requests
 * are POSTs.
 */
package com.cyridor.services;

import android.os.Handler;
import android.util.Log;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.datatypes.ProviderCall;
import com.cyridor.datatypes.ProviderError;
import com.cyridor.datatypes.ProviderQuery;
import com.cyridor.datatypes.ProviderSuggestion;
import com.cyridor.datatypes.ProviderUserRating;
import com.cyridor.datatypes.RideRating;
import com.cyridor.devicetracker.datatypes.ClientJob;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderService {
	/**
	 * Each constant is sent as the request's "method" or "get" value and handed back to the
	 * listener as its method argument.
	 */
	public static final String METHOD_QUERY = "query";
	public static final String METHOD_POST_CALL = "call";
	public static final String METHOD_POST_PROVIDERRATING = "rateprovider";
	public static final String METHOD_POST_RIDERATING = "rateride";
	public static final String METHOD_POST_PROVIDERERRROR = "reporterror";
	public static final String METHOD_POST_PROVIDERSUGGESTION = "suggestprovider";
	public static final String GET_MULTIPLE = "multiple";
	public static final String METHOD_CAPS = "caps";

	public void queryProviders(ProviderQuery pq, ClientJob job, String when_text, int preferedCompanyId,
			ResponseListener listener) {
		Log.d("ProviderManager", "Method: queryProviders");
		JSONObject body = pq.toJSONObject();
		{
			body.optInt("cat", preferedCompanyId);
			try {
				// put replaces any "cid" already present in the PlaceQuery JSON with the branded
				// company id from the app settings.
				body.put("cid", CyriDorAppSettings.brandedCompanyId);
				JSONObject jobJSON = job.toJSON();
				// when_text goes inside the job object, not at the top level. job must be
				// non-null, because the NullPointerException from job.toJSON() is not caught here.
				jobJSON.put("when_text", when_text);
				body.put("job", jobJSON);

			} catch (JSONException e) {
				// Execution carries on after this catch, so the query is still posted with
				// whatever fields were added before the failure.
				e.printStackTrace();
			}
		}

		doPost(METHOD_QUERY, body, listener);
	}

	public void queryProviderCaps(ProviderQuery pq, int preferredCompanyId, ResponseListener listener) {
		Log.d("ProviderManager", "Method: queryProviders");
		JSONObject body = pq.toJSONObject();
		{
			body.optInt("cat", preferredCompanyId);
			try {
				body.put("cid", CyriDorAppSettings.brandedCompanyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		doPost(METHOD_CAPS, body, listener);
	}

	/**
	 * Unlike the other methods, this one lets JSONException reach the caller. Ids [3, 7] give data
	 * {"ids":[3,7]}, which doGet encodes as %7B%22ids%22%3A%5B3%2C7%5D%7D.
	 */
	public void getMultiple(List<Long> providerids, ResponseListener listener) throws JSONException {
		JSONArray idsArray = new JSONArray(providerids);
		JSONObject body = new JSONObject();
		body.putOpt("ids", idsArray);
		doGet(GET_MULTIPLE, body, listener);
	}

	public void postProviderCall(ProviderCall pCall, ResponseListener listener) {
		try {

			JSONObject body = new JSONObject();
			// If the JSON cannot be built, the catch below skips doPost, so nothing is sent and
			// the listener is never called.
			body.put("providercall", pCall.toJSONObject());
			this.doPost(METHOD_POST_CALL, body, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postRideRating(RideRating rr, ResponseListener listener) {
		try {

			JSONObject body = new JSONObject();
			body.put("riderating", rr.toJSONObject());
			this.doPost(METHOD_POST_RIDERATING, body, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postProviderRating(ProviderUserRating pur, ResponseListener listener) {
		try {

			JSONObject body = new JSONObject();
			body.put("providerrating", pur.toJSONObject());
			this.doPost(METHOD_POST_PROVIDERRATING, body, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postProviderError(ProviderError pe, ResponseListener listener) {
		try {
			JSONObject body = new JSONObject();
			body.put("providererror", pe.toJSONObject());
			this.doPost(METHOD_POST_PROVIDERERRROR, body, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postProviderSuggestion(ProviderSuggestion ps, ResponseListener listener) {
		try {
			JSONObject body = new JSONObject();
			body.put("providersuggestion", ps.toJSONObject());
			this.doPost(METHOD_POST_PROVIDERSUGGESTION, body, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doGet(String getRequest, JSONObject body, ResponseListener listener) {
		try {
			// The path here is lowercase "providers", unlike "Places" in PlaceService; it must
			// match the server exactly.
			String url = ServiceSetup.getURL("/TaxiServer/providers") + "?get=" + getRequest + "&data="
					+ URLEncoder.encode(body.toString(), "UTF-8");
			HttpGet request = new HttpGet(url);
			// User data is always null here, so listeners get null as userData for provider
			// requests.
			AsyncSender asyncSender = new AsyncSender(request, new Handler(), new CallbackWrapper(getRequest, null,
					listener));
			asyncSender.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void doPost(String method, JSONObject data, ResponseListener listener) {
		try {
			// For example, postRideRating sends {"method":"rateride","data":{"riderating":{...}}}.
			JSONObject body = new JSONObject();
			body.put("method", method);
			body.put("data", data);

			HttpPost request = new HttpPost(ServiceSetup.getURL("/TaxiServer/providers"));
			request.setEntity(new StringEntity(body.toString(), "UTF-8"));
			// As in doGet, the new Handler() needs the calling thread to have a Looper.
			new AsyncSender(request, new Handler(), new CallbackWrapper(method, null, listener)).start();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
