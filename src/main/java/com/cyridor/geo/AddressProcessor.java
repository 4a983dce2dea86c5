/*
 * Passes a platform address through unchanged, returning the same object.
 */
package com.cyridor.geo;

public class AddressProcessor {
	public android.location.Address process(android.location.Address addr) {
		return addr;
	}
}
