/*
 * Static helpers that measure the distance between two coordinates and render an Android Address
 * as text, either all its lines joined by newlines or only its first two lines joined by a
 * caller-given separator.
 */
package com.cyridor.geo;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.Coords;

public class Geo {
	static public double getDistance(Coords position_1, Coords position_2)
	{
		float[] result = new float[1];
		// The distance in meters lands in result[0].
		android.location.Location.distanceBetween(position_1.lat, position_1.lon, position_2.lat, position_2.lon, result);
		return result[0];
	}
	static public String stringifyAddress(Address address) {
		String text = "";
		if (address != null) {
			for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text += address.getAddressLine(i);
				if (i < address.getMaxAddressLineIndex()) {
					text += "\n";
				}
			}
		}
		return text;
	}
	
	static public String stringifyLocalAddress(Address address, String separator) {
		String text = "";
		int line = 1;
		if (address != null) {
			if (line >= address.getMaxAddressLineIndex()) {
				line = address.getMaxAddressLineIndex();
			}
			for(int i = 0; i <= line; i++) {
				String current_line = address.getAddressLine(i);
				if (text.length() > 0 && current_line.length() > 0) {
					text += separator;
				}
				text += current_line;
			}
		}
		return text;
	}

}
