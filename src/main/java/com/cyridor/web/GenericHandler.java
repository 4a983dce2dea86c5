package com.cyridor.web;

/**
 * Receives the result of an asynchronous request, or an error.
 */
public interface GenericHandler<T> {
	public void onResults(T results);

	/**
	 * Gets no detail about the failure, only that it happened.
	 */
	public void onError();
}
