/*
 * Adapts the Google Maps SDK map to the app's Map interface. The constructor wires the fragment's
 * touch view to emit touch events. initMap asks the fragment for the map asynchronously; once it
 * arrives, the handle is stored, camera and marker listeners are installed, building and zoom
 * limits are set, and MAP_INITIALIZED is reported. Until that callback stores a non-null handle,
 * most methods do nothing and getters return null or a default. Each installed SDK callback
 * becomes a MapEvent passed through notifyListener to the single MapListener, and marker clicks
 * carry the marker id under DATA_MARKER_ID. The route line is one Polyline kept in a field:
 * setTargetPolyline creates it and later calls reshape it in place.
 */
package com.cyridor.passenger.app.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.map.RoutePolyline;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.passenger.app.map.fragment.TouchableFrameLayout;
import com.cyridor.passenger.app.map.fragment.TouchableSupportMapFragment;
import com.cyridor.passenger.app.map.marker.GoogleMapMarker;
import com.cyridor.passenger.app.map.marker.MapMarker;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleMap implements Map {
    Context context;
    /**
     * Route line drawn by the last setTargetPolyline call; it is null until then, and the
     * point-update methods skip it while null.
     */
    private Polyline targetPolyline;
    /**
     * Key in a marker click's event data whose value is the SDK marker id as a String;
     * MapController reads it back with the same constant.
     */
    public static final String DATA_MARKER_ID = "marker_id";
    private TouchableSupportMapFragment supportMapFragment;
    private MapListener mapListener;

    /**
     * SDK map, null until onMapReady supplies one; the null checks throughout rely on this.
     */
    com.google.android.gms.maps.GoogleMap googleMapHandle;

    public GoogleMap(Context context, TouchableSupportMapFragment supportMapFragment) {
        this.context = context;
        this.supportMapFragment = supportMapFragment;


        // Touch events are wired here, before the map exists, so TOUCH_START, TOUCH_MOVED and
        // TOUCH_STOP can reach the listener ahead of MAP_INITIALIZED.
        this.supportMapFragment.getTouchView().setListener(new TouchableFrameLayout.EventListener() {
            @Override
            public void touchStart() {
                notifyListener(MapEvent.TOUCH_START, null);
            }

            @Override
            public void touchMove() {
                notifyListener(MapEvent.TOUCH_MOVED, null);
            }

            @Override
            public void touchUp() {
                notifyListener(MapEvent.TOUCH_STOP, null);
            }
        });
    }

    @Override
    public void initMap() {
        // The map arrives later on a callback, so MAP_INITIALIZED is the signal that the other
        // methods now act; the listener must be set before this call to see it.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                googleMapHandle = googleMap;
                if (googleMapHandle == null) {
                    // Status text is assembled but not reported anywhere
                    boolean googlePlayServicesAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS);
                    String result = "";
                    result += "GMS_status." + (googlePlayServicesAvailable ? "available" : "unavailable") + " ";
                    result += "App_id." + CyriDorAppSettings.appId + " ";
                } else {
                    googleMapHandle.setOnCameraMoveListener(new com.google.android.gms.maps.GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            notifyListener(MapEvent.CAMERA_MOVED, null);
                        }
                    });
                    googleMapHandle.setBuildingsEnabled(false);
                    // Zoom is clamped to 1..17; moveCamera's close zoom of 17 is the top of that
                    // range and getZoom's fallback of 1 is the bottom.
                    googleMapHandle.setMinZoomPreference(1);
                    googleMapHandle.setMaxZoomPreference(17);
                    googleMapHandle.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put(DATA_MARKER_ID, marker.getId());
                            notifyListener(MapEvent.MARKER_CLICKED, data);
                            // Returning true consumes the click, so the SDK does not centre on the
                            // marker or open its info window by itself.
                            return true;
                        }
                    });
                    // Registered alongside the move listener, so one camera motion can yield both
                    // CAMERA_MOVED and CAMERA_CHANGED events.
                    googleMapHandle.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            notifyListener(MapEvent.CAMERA_CHANGED, null);
                        }
                    });
                    // Sent last, after every listener and limit above is in place, so handlers of
                    // this event see a fully set up map.
                    notifyListener(MapEvent.MAP_INITIALIZED, null);
                }
            }
        });
    }

    @Override
    public void moveCamera(double lat, double lon) {
        if (googleMapHandle != null) {
            LatLng latLng = new LatLng(lat, lon);
            // Coordinates (0, 0) get zoom 1, the world view, and any other point gets zoom 17; for
            // example (48.2, 16.4) is shown at street level.
            googleMapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, lat == 0 && lon == 0 ? 1 : 17));
        }
    }

    @Override
    public void zoomIn() {
        if (googleMapHandle != null) {
            googleMapHandle.moveCamera(CameraUpdateFactory.zoomIn());
        }
    }

    @Override
    public void zoomOut() {
        if (googleMapHandle != null) {
            googleMapHandle.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    @Override
    public void clearSelection() {
        if (targetPolyline != null) {
            // Empties the line but keeps the Polyline object, so setTargetPolylinePoints can
            // refill it later.
            targetPolyline.setPoints(new ArrayList<LatLng>());
        }
    }

    @Override
    public Coords getCameraCoords() {
        // Coords is built with longitude first, then latitude.
        return googleMapHandle == null ? null : new Coords(googleMapHandle.getCameraPosition().target.longitude, googleMapHandle.getCameraPosition().target.latitude);
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public FixBounds getFixBounds() {
        // When the map is not ready, the bounds are returned as constructed, without being filled.
        FixBounds bounds = new FixBounds();
        if (googleMapHandle != null) {
            CameraPosition cameraPosition = googleMapHandle.getCameraPosition();
            VisibleRegion visibleRegion = googleMapHandle.getProjection().getVisibleRegion();
            // Spans are the visible region's height and width in millionths of a degree, cast to
            // int and then multiplied by five, so the box covers five times the visible extent on
            // each axis. Example: visible latitudes 50.000 to 50.010 give 10000 * 5 = 50000.
            int latSpan = (int) (visibleRegion.latLngBounds.northeast.latitude * 1E6 - visibleRegion.latLngBounds.southwest.latitude * 1E6) * 5;
            int lonSpan = (int) (visibleRegion.latLngBounds.northeast.longitude * 1E6 - visibleRegion.latLngBounds.southwest.longitude * 1E6) * 5;
            // The box is centred on the camera target rather than on the visible region: with
            // target latitude 50.005, min is 50005000 - 25000 = 49980000, and max below becomes
            // 50030000.
            bounds.mMin.mLat = (int) (cameraPosition.target.latitude * 1E6 - latSpan / 2);
            bounds.mMin.mLon = (int) (cameraPosition.target.longitude * 1E6 - lonSpan / 2);
            bounds.mMax.mLat = latSpan + bounds.mMin.mLat;
            bounds.mMax.mLon = lonSpan + bounds.mMin.mLon;
        }
        return bounds;
    }

    @Override
    public void setTargetPolyline(RoutePolyline routePolyline) {
        if (googleMapHandle != null) {
            // Each call adds a new polyline to the map and the field then points to it, so later
            // point updates and clearSelection act on the newest line.
            targetPolyline = googleMapHandle.addPolyline(new PolylineOptions()
                    .addAll(convertPolylinePoints(routePolyline.getPoints()))
                    .width(routePolyline.getWidth())
                    .color(routePolyline.getColor()));
        }
    }

    /**
     * Copies each Coords into an SDK LatLng in the same order; an empty list gives an empty list.
     */
    public ArrayList<LatLng> convertPolylinePoints(ArrayList<Coords> coords) {
        ArrayList<LatLng> ret = new ArrayList<>();

        for (Coords c : coords) {
            ret.add(new LatLng(c.lat, c.lon));
        }

        return ret;
    }

    @Override
    public float getZoom() {
        // Falls back to 1, the minimum zoom preference, while the map is not ready.
        return googleMapHandle == null ? 1 : googleMapHandle.getCameraPosition().zoom;
    }

    @Override
    public void setTargetPolylinePoints(ArrayList<Coords> coords) {
        if (targetPolyline != null) {
            targetPolyline.setPoints(convertPolylinePoints(coords));
        }
    }

    @Override
    public MapMarker addMarker(double lat, double lon) {
        // Markers start hidden and flat on the map; the caller shows them through the returned
        // MapMarker, which is null before the map is ready.
        return (googleMapHandle == null) ? null : new GoogleMapMarker(googleMapHandle.addMarker(new MarkerOptions()
                .flat(true)
                .position(new LatLng(lat, lon))
                .visible(false)));
    }

    @Override
    public void moveCameraToBounds(double lat1, double lon1, double lat2, double lon2) {
        // Any exception from building the bounds or moving the camera is caught and ignored,
        // leaving the camera where it was.
        try {
            if (googleMapHandle != null) {
                // The first point is passed as the southwest corner and the second as the
                // northeast; 150 is the pixel margin kept between the bounds and the map edges.
                googleMapHandle.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(lat1, lon1), new LatLng(lat2, lon2)), 150));
            }
        }
        catch (Exception err){

        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.getUiSettings().setRotateGesturesEnabled(enabled);
        }
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.getUiSettings().setTiltGesturesEnabled(enabled);
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        googleMapHandle.getUiSettings().setCompassEnabled(enabled);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.getUiSettings().setZoomControlsEnabled(enabled);
        }
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        if (googleMapHandle != null) {
            googleMapHandle.getUiSettings().setMyLocationButtonEnabled(enabled);
        }
    }

    @Override
    public void setInfoWindowAdapter(MapInfoAdapter infoWindowAdapter) {
        if (googleMapHandle != null) {
            googleMapHandle.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (googleMapHandle != null) {
            googleMapHandle.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public Coords getUserLocation() {
        if (googleMapHandle != null) {
            Location currentLocation = googleMapHandle.getMyLocation();
            if (currentLocation != null) {
                // As in getCameraCoords, Coords takes longitude first; null is returned when the
                // map or a location fix is not yet available.
                return new Coords(currentLocation.getLongitude(), currentLocation.getLatitude());
            }
        }

        return null;
    }

    @Override
    public void setListener(MapListener listener) {
        // Only one listener is kept; a new one replaces the last.
        this.mapListener = listener;
    }

    @Override
    public void notifyListener(MapEvent type, HashMap<String, Object> data) {
        // Events raised with no listener set are dropped, not queued.
        if (this.mapListener != null) {
            mapListener.onMapEvent(type, data);
        }
    }

    public Projection getProjection() {
        // Gives callers the SDK projection for converting between screen and map positions; null
        // before the map is ready.
        return googleMapHandle == null ? null : googleMapHandle.getProjection();
    }
}
