/*
 * Holds one GoogleMapMarker reference that callers set and read back; it stays null until
 * setMarker is called.
 */
package com.cyridor.app.base.activity.map;

import com.cyridor.passenger.app.map.marker.GoogleMapMarker;

public class BitmapLocationMarker {

	private GoogleMapMarker marker;

	
	public BitmapLocationMarker() {

	}
	
	
	public GoogleMapMarker getMarker() {
		return marker;
	}


	public void setMarker(GoogleMapMarker marker) {
		this.marker = marker;
	}


	
	
}
