/*
 * Sits between screen code and a Map, turning the map's MapEvent callbacks into typed Event
 * objects published through SubjectEventManager and forwarding camera, marker, polyline and
 * padding calls to the map. The constructor registers its listener before starting map
 * initialization, so MAP_INITIALIZED is caught. On that event the controller applies fixed UI
 * settings and then publishes InitializedEvent. Padding requests from several callers are merged
 * per side before they reach the map.
 */
package com.cyridor.passenger.app.map;

import com.cyridor.app.base.activity.map.RoutePolyline;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.passenger.app.map.marker.MapMarker;
import com.cyridor.passenger.core.event.SubjectEventManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MapController extends SubjectEventManager<MapController.Event> {
    /**
     * A side of the map view.
     */
    public enum Location {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * Base type of everything published to subscribers; each subclass below carries one kind of
     * map event.
     */
    public static abstract class Event {

    }

    public static class InitializedEvent extends Event {
    }

    public static class TouchEvent extends Event {
        public enum Type {
            START,
            MOVE,
            STOP
        }

        private Type type;

        public TouchEvent(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    public static class CameraMoveEvent extends Event {
    }

    public static class CameraChangeEvent extends Event {
        /**
         * Camera target as read through the map at the moment the change was reported.
         */
        private Coords coords;

        public CameraChangeEvent(Coords coords) {
            this.coords = coords;
        }

        public Coords getCoords() {
            return coords;
        }
    }

    public static class MarkerTapEvent extends Event {
        /**
         * Id of the tapped marker as given by the SDK, read from the event data under
         * GoogleMap.DATA_MARKER_ID.
         */
        private String markerId;

        public MarkerTapEvent(String markerId) {
            this.markerId = markerId;
        }

        public String getMarkerId() {
            return markerId;
        }
    }

    Map map;

    public MapController(Map map) {
        this.map = map;
        initMap();
    }

    private void initMap() {
        // The listener is set before map.initMap below, so a MAP_INITIALIZED raised during
        // initialization is not missed.
        map.setListener(new Map.MapListener() {
            @Override
            public void onMapEvent(MapEvent type, HashMap<String, Object> data) {
                switch (type) {
                    case MAP_INITIALIZED:
                        // setup runs before InitializedEvent is published, so subscribers already
                        // see the configured map.
                        setup();
                        notifyEvent(new MapController.InitializedEvent());
                        break;
                    case CAMERA_CHANGED:
                        notifyEvent(new MapController.CameraChangeEvent(map.getCameraCoords()));
                        break;
                    case MARKER_CLICKED:
                        // Expects non-null data holding a String under this key, as GoogleMap's
                        // marker click handler provides.
                        String markerId = (String) data.get(GoogleMap.DATA_MARKER_ID);
                        notifyEvent(new MapController.MarkerTapEvent(markerId));
                        break;
                    case TOUCH_MOVED:
                        notifyEvent(new MapController.TouchEvent(TouchEvent.Type.MOVE));
                        break;
                    case TOUCH_START:
                        notifyEvent(new MapController.TouchEvent(TouchEvent.Type.START));
                        break;
                    case TOUCH_STOP:
                        notifyEvent(new MapController.TouchEvent(TouchEvent.Type.STOP));
                        break;
                    case CAMERA_MOVED:
                        notifyEvent(new MapController.CameraMoveEvent());
                        break;
                }
            }
        });
        map.initMap();
    }

    public MapMarker addMarker(double lat, double lon) {
        return map.addMarker(lat, lon);
    }

    final void setup() {
        map.setTiltGesturesEnabled(false);
        map.setRotateGesturesEnabled(false);
        map.setMyLocationEnabled(true);
        map.setCompassEnabled(false);
        map.setZoomControlsEnabled(false);
        map.setMyLocationButtonEnabled(false);
        // Reserves 57 pixels at top and bottom; any later setPaddingAbsolute call replaces all
        // four sides with the merged requests, which may be zero.
        map.setPadding(0, 57, 0, 57);
    }

    public Coords getCameraCoords() {
        return map.getCameraCoords();
    }

    public void moveToCoords(Coords coords) {
        // Skips invalid coordinates and moves only when the camera position is unknown or
        // elsewhere; with no camera yet, the move still reaches the map, which ignores it until
        // ready.
        if (coords.isValid() && (map.getCameraCoords() == null || !coords.equalTo(map.getCameraCoords()))) {
            map.moveCamera(coords.lat, coords.lon);
        }
    }

    public void moveToBounds(double lat1, double lon1, double lat2, double lon2) {
        map.moveCameraToBounds(lat1, lon1, lat2, lon2);
    }

    public void setTargetPolylinePoints(ArrayList<Coords> coords) {
        map.setTargetPolylinePoints(coords);
    }

    public void setTargetPolyline(RoutePolyline routePolyline) {
        map.setTargetPolyline(routePolyline);
    }

    public FixBounds getFixBounds() {
        return map.getFixBounds();
    }

    /**
     * Padding in pixels that each caller asks for, by the caller's key, per side in the order of
     * Location.
     */
    private HashMap<Integer, int[]> absolutePaddings = new HashMap<>();

    /**
     * Sets the padding, in pixels, that the caller known by key asks for on one side of the map.
     * Each side of the map gets the largest padding asked for it by any key.
     */
    public void setPaddingAbsolute(int key, Location location, int pixels) {
        int[] padding = absolutePaddings.get(key);
        if (padding == null) {
            padding = new int[Location.values().length];
            absolutePaddings.put(key, padding);
        }
        // Each key keeps its own four values; sides a key never set stay 0, so they never raise
        // the merged result.
        padding[location.ordinal()] = pixels;

        // Recomputed from all keys on each call, so lowering one caller's value can shrink a side.
        // Example: key 1 asks TOP 100 and key 2 asks TOP 40 and BOTTOM 80, giving left 0, top 100,
        // right 0, bottom 80.
        int[] sides = new int[Location.values().length];
        for (int[] p : absolutePaddings.values()) {
            for (int i = 0; i < sides.length; i++) {
                sides[i] = Math.max(sides[i], p[i]);
            }
        }
        map.setPadding(sides[Location.LEFT.ordinal()], sides[Location.TOP.ordinal()], sides[Location.RIGHT.ordinal()], sides[Location.BOTTOM.ordinal()]);
    }
}
