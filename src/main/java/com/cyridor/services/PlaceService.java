/*
 * Sends place lookups and place suggestions to the server's Places endpoint in the background and
 * hands decoded results back to a caller-supplied Listener. Query, popular and destination lookups
 * become GET requests, with the JSON built from the PlaceQuery URL-encoded into the query string.
 * Suggestions are sent as a POST. For lookups, the caller's listener and user data are packed into
 * a WrappedUserData and passed through AsyncSender and CallbackWrapper, then come back to
 * onResponseReceived. That method picks the Listener callback by the method name. Any failed
 * request shows a short connection-error toast using the stored Context.
 */
package com.cyridor.services;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.cyridor.datatypes.Place;
import com.cyridor.datatypes.PlaceQuery;
import com.cyridor.datatypes.PlaceSuggestion;
import com.cyridor.taxisaintjean.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceService implements ResponseListener {
	/**
	 * These strings are sent to the server as the "get" or "method" value and come back as the
	 * method argument, where onResponseReceived compares them to choose a callback, so they must
	 * match the server's names.
	 */
	public static final String METHOD_QUERY = "query";
	public static final String METHOD_POPULAR = "popular";
	public static final String METHOD_DESTINATION = "populardest";
	public static final String METHOD_SUGGESTPLACE = "suggestplace";

	/**
	 * Used only to show the failure toast in onRequestFailed.
	 */
	private Context mContext = null;

	public interface Listener {
		public void receivePlacesByPopular(Place[] places, Object userData);

		public void receivePlacesByQuery(Place[] places, Object userData);

		public void receivePlacesByDestination(Place[] places, Object userData);
	}

	// Carries the caller's listener and user data through a request
	class WrappedUserData {
		public Listener mListener;
		public Object mUserData;

		public WrappedUserData(Listener listener, Object userData) {
			this.mListener = listener;
			this.mUserData = userData;
		}
	}

	public PlaceService(Context c) {
		mContext = c;
	}

	public void queryPlaces(PlaceQuery pq, Object userData, Listener listener) {
		JSONObject body = pq.toJSONObject();
		// Passes this service as the ResponseListener so the reply comes back here first; the
		// caller's listener only sees decoded Place arrays.
		doGet(METHOD_QUERY, new WrappedUserData(listener, userData), body, this);
	}

	public void popularPlaces(PlaceQuery pq, Object userData, Listener listener) {
		JSONObject body = pq.toJSONObject();
		doGet(METHOD_POPULAR, new WrappedUserData(listener, userData), body, this);
	}

	public void popularDestinations(PlaceQuery pq, Object userData, Listener listener) {
		JSONObject body = pq.toJSONObject();
		doGet(METHOD_DESTINATION, new WrappedUserData(listener, userData), body, this);
	}

	public void postPlaceSuggestion(PlaceSuggestion ps, Object userData, Listener listener) {
		try {

			JSONObject body = new JSONObject();
			body.put("placesuggestion", ps.toJSONObject());
			this.doPost(METHOD_SUGGESTPLACE, body, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doGet(String getRequest, Object userData, JSONObject body, ResponseListener listener) {
		try {
			// For a body {"a":1} the URL ends in
			// /TaxiServer/Places?get=query&data=%7B%22a%22%3A1%7D, since the whole JSON text is
			// percent-encoded as one parameter value.
			String url = ServiceSetup.getURL("/TaxiServer/Places") + "?get=" + getRequest + "&data="
					+ URLEncoder.encode(body.toString(), "UTF-8");
			HttpGet request = new HttpGet(url);
			// new Handler() takes the calling thread's Looper, so this must be called on a thread
			// that has one, or the constructor throws.
			AsyncSender asyncSender = new AsyncSender(request, new Handler(), new CallbackWrapper(getRequest, userData, listener));
			asyncSender.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The POST body has the form {"method": method, "data": data} and is sent as a UTF-8 string to
	 * the same endpoint that the GET lookups use.
	 */
	private void doPost(String method, JSONObject data, ResponseListener listener) {
		try {
			JSONObject body = new JSONObject();
			body.put("method", method);
			body.put("data", data);

			HttpPost request = new HttpPost(ServiceSetup.getURL("/TaxiServer/Places"));
			request.setEntity(new StringEntity(body.toString(), "UTF-8"));
			new AsyncSender(request, new Handler(), new CallbackWrapper(method, null, listener)).start();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponseReceived(String method, Object userData, JSONObject response) {
		WrappedUserData wrap = (WrappedUserData) userData;
		if (method.equals(METHOD_QUERY)) {
			try {
				// Expects a reply shaped like {"data":{"places":[...]}}; a missing key throws
				// JSONException, which is only printed, so the listener gets no callback.
				JSONArray places = response.getJSONObject("data").getJSONArray("places");
				Place[] pl = Place.fromJSONArray(places);
				wrap.mListener.receivePlacesByQuery(pl, wrap.mUserData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (method.equals(METHOD_POPULAR)) {
			try {
				JSONArray places = response.getJSONObject("data").getJSONArray("places");
				Place[] pl = Place.fromJSONArray(places);
				wrap.mListener.receivePlacesByPopular(pl, wrap.mUserData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (method.equals(METHOD_DESTINATION)) {
			try {
				JSONArray places = response.getJSONObject("data").getJSONArray("places");
				Place[] pl = Place.fromJSONArray(places);
				wrap.mListener.receivePlacesByDestination(pl, wrap.mUserData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestFailed(String method, Object userData, int detail) {
		// Ignores method and detail: every failure shows the same toast, and the caller's Listener
		// is not told about it.
		Toast.makeText(this.mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
	}

}
