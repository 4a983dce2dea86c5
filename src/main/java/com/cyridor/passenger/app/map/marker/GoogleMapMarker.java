/*
 * Adapts a Google Maps marker to the MapMarker interface by forwarding each call to the wrapped
 * marker. It converts between the app's Coords and the Maps LatLng type in both directions, and
 * turns a Bitmap into the descriptor the Maps API needs for icons.
 */
package com.cyridor.passenger.app.map.marker;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyridor.devicetracker.datatypes.Coords;

public class GoogleMapMarker implements MapMarker {
    private com.google.android.gms.maps.model.Marker marker;

    public GoogleMapMarker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public void setPosition(Coords position) {
        marker.setPosition(new LatLng(position.lat, position.lon));
    }

    @Override
    public void setBearing(float bearing) {
        // The bearing is applied as the marker's rotation, which the Maps API takes in degrees
        // clockwise.
        marker.setRotation(bearing);
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void setIcon(Bitmap icon) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public void setAnchor(float anchorX, float anchorY) {
        marker.setAnchor(anchorX, anchorY);
    }

    @Override
    public void setTitle(String title) {
        marker.setTitle(title);
    }

    @Override
    public Coords getCoords() {
        // Builds a new Coords from the marker's current map position on every call, passing
        // longitude before latitude.
        return new Coords(marker.getPosition().longitude, marker.getPosition().latitude);
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }
}
