/*
 * Abstract pair of hooks: one for success, one for failure carrying the exception.
 */
package com.cyridor.app.payment.gateway.conekta;

public abstract class ConektaCallback {
	public abstract void success();
	public abstract void failure(Exception e);
}
