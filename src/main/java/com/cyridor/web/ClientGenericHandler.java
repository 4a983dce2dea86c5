package com.cyridor.web;

import com.cyridor.devicetracker.datatypes.Result;

import org.json.JSONObject;

/**
 * Receives the JSON reply of a client request, its progress, or an error.
 */
public interface ClientGenericHandler {
	/**
	 * Error code reported for a request that failed without a server error code.
	 */
	public static final int ERROR = Result.FAILURE;

	public void onData(JSONObject json);

	/**
	 * Gets no code, so the handler cannot tell one failure from another.
	 */
	public void onError();

	public void onProgress(double progress);
}
