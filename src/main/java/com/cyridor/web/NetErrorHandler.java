package com.cyridor.web;

/**
 * Receives the error flags (see devicetracker.datatypes.Result) of failed requests.
 */
public interface NetErrorHandler {
	/**
	 * Called for every failed request, before the listener sees the failure.
	 */
	public void onError(int error);

	/**
	 * Called with the flags the listener left set, to be shown to the user.
	 */
	public void displayError(int error);
}
