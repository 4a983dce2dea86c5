package com.mobile.connect.exception;

/**
 * Thrown when a method needs a provider and none has been initialized yet.
 */
public class PWProviderNotInitializedException extends PWException {

	private static final long serialVersionUID = 1L;

	public PWProviderNotInitializedException() {
		// Every instance carries the error from PWError._getInitError.
		super(PWError._getInitError());
	}
}
