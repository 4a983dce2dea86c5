/*
 * Geocoder whose host comes from one process-wide static setting that the constructor reads at
 * creation, so setProxyAddress must run before instances are made; getAddress reports the current
 * setting even if it changed later.
 */
package com.cyridor.geo;

public class GoogleProxyGeocoder extends GWSGeocoder {

	private static String sProxyAddress = "http://maps.googleapis.com";
	
	public static void setProxyAddress(String address) {
		sProxyAddress = address;
	}
	
	public GoogleProxyGeocoder() {
		super(sProxyAddress);
	}
	
	@Override
	public String getAddress() {
		return sProxyAddress;
	}
}
