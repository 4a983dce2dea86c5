/*
 * Contract for geocoders: reverse lookup from a coordinate, and forward search by place name,
 * optionally limited to a box given by its corners. Each returns at most maxResults Android
 * Address objects and may throw IOException.
 */
package com.cyridor.geo;

import android.location.Address;

import java.io.IOException;
import java.util.List;

public interface GeocoderBase {
	
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException;

	public List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException;

	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException;
}
