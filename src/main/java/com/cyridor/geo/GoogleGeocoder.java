/*
 * Geocoder bound to the public Google Maps web service host, which is handed to GWSGeocoder as its
 * base address.
 */
package com.cyridor.geo;

public class GoogleGeocoder extends GWSGeocoder {

	public GoogleGeocoder() {
		super("http://maps.googleapis.com");
	}
}
