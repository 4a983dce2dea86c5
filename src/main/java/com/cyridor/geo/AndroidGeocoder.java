/*
 * Adapts the platform Geocoder to the GeocoderBase interface. Each reverse and forward lookup
 * passes straight through with its arguments unchanged, and the result or any IOException comes
 * back as the platform gives it.
 */
package com.cyridor.geo;

import android.content.Context;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AndroidGeocoder implements GeocoderBase {

    private Geocoder mGeocoder;

    public AndroidGeocoder(Context c) {
        mGeocoder = new Geocoder(c);
    }

    @Override
    public List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // maxResults only caps the list length, so the platform may return fewer results or an
        // empty list.
        return mGeocoder.getFromLocation(latitude, longitude, maxResults);
    }

    @Override
    public List<android.location.Address> getFromLocationName(String name, int maxLocations, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
        return mGeocoder.getFromLocationName(name, maxLocations, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
    }

    @Override
    public List<android.location.Address> getFromLocationName(String name, int maxLocations) throws IOException {
        return mGeocoder.getFromLocationName(name, maxLocations);
    }
}
