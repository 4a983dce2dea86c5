package com.cyridor.web;

import org.json.JSONObject;

/**
 * Listens for JSON requests.
 */
public interface JSONResponseListener
{
	/**
	 * Called when a JSON message returns with "retcode" = 0.
	 */
	public void handleSuccess(String method, Object errlistener, JSONObject data);
	
	/**
	 * Called when a JSON message returns with an error code.
	 */
	public int handleFailure(String method, Object errlistener, int error);
}
