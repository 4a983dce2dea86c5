/*
 * Receives the outcome of a background service request, with its method name and user data.
 */
package com.cyridor.services;

import org.json.JSONObject;

public interface ResponseListener {
	public void onResponseReceived(String method, Object userData, JSONObject response);

	public void onRequestFailed(String method, Object userData, int detail);
}
