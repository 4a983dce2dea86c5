/*
 * Creates markers for the core map layer and later draws them onto the platform map. getMarker
 * only registers a RenderableMarker, and nothing appears on the map until render is called. Each
 * render drops markers flagged for removal, creates each map marker on its first render, pushes
 * changed position and bearing, and applies the vehicle bitmap once the image loader has one. The
 * shared marker list is guarded by synchronizing on the list itself.
 */
package com.cyridor.passenger.app.map.marker;

import android.graphics.Bitmap;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.passenger.app.map.MapController;
import com.cyridor.passenger.core.map.marker.Marker;
import com.cyridor.passenger.core.map.marker.MarkerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MarkerRenderer implements MarkerFactory{

    /**
     * Every marker handed out by getMarker, in creation order; reads and writes happen only inside
     * synchronized blocks on this list.
     */
    private List<RenderableMarker> renderableMarkerList = new ArrayList<>();
    MapController mapController;
    private VehicleItemImageLoader vehicleItemImageLoader;

    public MarkerRenderer(MapController mapController, VehicleItemImageLoader vehicleItemImageLoader) {
        this.mapController = mapController;
        this.vehicleItemImageLoader = vehicleItemImageLoader;
    }

    /**
     * For a given map marker's ID, returns its associated marker's ID
     * @param mapMarkerId map marker's ID
     * @return markers's ID
     */
    public String getMarkerId(String mapMarkerId) {
        synchronized (renderableMarkerList) {
            for (RenderableMarker renderableMarker : renderableMarkerList) {

                // A marker's mapMarkerId stays null until its first render, so it matches no tap.
                if (mapMarkerId.equals(renderableMarker.getMapMarkerId()))
                return renderableMarker.getId();
            }
        }

        // Null when no registered marker owns the given map marker id.
        return null;
    }

    @Override
    public Marker getMarker( int bearing, double lat, double lon) {
        // The new marker gets a random UUID id; nothing is drawn until the next render call.
        RenderableMarker marker = new RenderableMarker( bearing, lat, lon);
        synchronized (renderableMarkerList){
            renderableMarkerList.add( marker);
        }
        return marker;
    }

    public void render(){
        synchronized (renderableMarkerList){
            // The index only advances on kept entries, because removing entry i shifts the next
            // marker into slot i.
            for (int i = 0; i < renderableMarkerList.size(); ) {
                RenderableMarker renderableMarker = renderableMarkerList.get(i);
                if (renderableMarker.isMarkedForRemoval()) {
                    renderableMarker.remove();
                    renderableMarkerList.remove(i);
                } else {
                    renderableMarker.render();
                    // render runs first so the map marker exists before setBitmap touches it; the
                    // loader returns null until its image is ready.
                    renderableMarker.setBitmap(vehicleItemImageLoader.getBitmap(renderableMarker.getId()));
                    i++;
                }
            }
        }
    }

    /**
     * Keeps the transform set by the core layer separate from the last transform pushed to the
     * map, so each render sends only what changed.
     */
    public class RenderableMarker implements Marker {

        /**
         * ID of the associated marker on the map
         */
        private String mapMarkerId;
        private String id;
        private Marker.Transform transform;
        /**
         * Null until the first render, which forces position and bearing to be sent once.
         */
        private Transform previousTransform;
        private boolean markedForRemoval;
        private MapMarker vehicleMarker;
        private Bitmap bitmap;

        public RenderableMarker(int bearing, double lat, double lon) {
            markedForRemoval = false;
            id = UUID.randomUUID().toString();
            // FixCoords is given longitude before latitude.
            transform = new Transform( bearing, new FixCoords( lon, lat));
        }

        public String getMapMarkerId() {
            return mapMarkerId;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void markForRemoval() {
            markedForRemoval = true;
        }

        @Override
        public boolean isMarkedForRemoval() {
            return markedForRemoval;
        }

        @Override
        public Transform getTransform() {
            return transform;
        }

        @Override
        public void setTransform( Transform transform) {
            this.transform = transform;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            // Only a different, non-null bitmap is pushed to the map marker; a null bitmap is
            // stored but leaves the current icon and visibility untouched.
            if (this.bitmap == null || this.bitmap != bitmap ) {
                this.bitmap = bitmap;
                if (bitmap != null){
                    vehicleMarker.setIcon(bitmap);
                    // The marker was created hidden, so it first appears once it has an icon.
                    vehicleMarker.setVisible(true);
                }
            }
            this.bitmap = bitmap;
        }

        public void render() {
            if (vehicleMarker == null) {
                // The map marker is created lazily on the first render.
                Coords coords = transform.location.toCoords();
                vehicleMarker = mapController.addMarker(coords.lat, coords.lon);
                mapMarkerId = vehicleMarker.getId();
                // Starts hidden and anchored at its centre, so it stays invisible until a bitmap
                // arrives and turns around its middle when the bearing changes.
                vehicleMarker.setVisible(false);
                vehicleMarker.setAnchor(0.5f,0.5f);
            }

            if ( previousTransform == null || !previousTransform.equals(transform)) {

                Coords coords = transform.location.toCoords();

                // Position and bearing are compared separately so an unchanged one is not resent;
                // for example, a bearing-only change skips setPosition.
                if (previousTransform == null || previousTransform.location.mLat != transform.location.mLat
                        || previousTransform.location.mLon != transform.location.mLon) {
                    vehicleMarker.setPosition(coords);
                }

                if (previousTransform == null || previousTransform.bearing != transform.bearing) {
                    vehicleMarker.setBearing(transform.bearing);
                }

                // Records what was just sent, as a separate Transform object, for the next
                // comparison.
                previousTransform = new Transform(transform);
            }
        }

        public void remove() {
            if (vehicleMarker != null) {
                vehicleMarker.remove();
            }
        }
    }
}
