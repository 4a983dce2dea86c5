/*
 * Declares the map operations the app relies on, with events flowing back through a single
 * MapListener: a caller sets the listener, calls initMap, and waits for MAP_INITIALIZED before the
 * map-dependent calls take effect.
 */
package com.cyridor.passenger.app.map;

import com.cyridor.app.base.activity.map.RoutePolyline;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.passenger.app.map.marker.MapMarker;

import java.util.ArrayList;
import java.util.HashMap;

public interface Map {
    interface MapListener {
        /**
         * data carries event details keyed by string, such as the marker id for MARKER_CLICKED,
         * and may be null for events without details.
         */
        void onMapEvent(MapEvent type, HashMap<String, Object> data);
    }

    void initMap();

    void moveCamera(double latitude, double longitude);

    void zoomIn();

    void zoomOut();

    void clearSelection();

    Coords getCameraCoords();

    void setGesturesEnabled(boolean enabled);

    FixBounds getFixBounds();

    void setTargetPolyline(RoutePolyline routePolyline);

    float getZoom();

    void setTargetPolylinePoints(ArrayList<Coords> coords);

    MapMarker addMarker(double lat, double lon);

    void moveCameraToBounds(double lat1, double lon1, double lat2, double lon2);

    void setMyLocationEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setTiltGesturesEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setInfoWindowAdapter(MapInfoAdapter infoWindowAdapter);

    void setPadding(int left, int top, int right, int bottom);

    Coords getUserLocation();

    void setListener(MapListener listener);

    /**
     * Delivers an event to the current listener; implementations also call it from their own SDK
     * callbacks.
     */
    void notifyListener(MapEvent type, HashMap<String, Object> data);
}
