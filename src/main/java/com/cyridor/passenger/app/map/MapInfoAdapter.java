package com.cyridor.passenger.app.map;

/**
 * Info window adapter for the map; the Google map hands it straight to the SDK map.
 */
public interface MapInfoAdapter extends com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
}
