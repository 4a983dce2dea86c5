// Stand-in for Google Play services' maps CameraUpdateFactory: makes the camera changes the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works before any map exists, unlike Play services, whose factory throws until the maps API is
 * initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                map.setCamera(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                CameraPosition position = map.getCameraPosition();
                map.setCamera(position.target, position.zoom + amount);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the view less the
     * padding (in pixels) on each side. The map view must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                if (map.getWidth() == 0 || map.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                int width = map.getContentWidth() - 2 * padding;
                int height = map.getContentHeight() - 2 * padding;
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("View size is too small after padding is applied.");
                }
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    // the bounds cross the 180th meridian
                    lngSpan += 360.0;
                }
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double zoom = Math.min(zoomToFit(lngSpan, width), zoomToFit(latSpan, height));
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2.0,
                        bounds.southwest.longitude + lngSpan / 2.0);
                map.setCamera(center, (float) Math.min(zoom, Float.MAX_VALUE));
            }
        };
    }

    private static double zoomToFit(double spanDegrees, int pixels) {
        if (spanDegrees <= 0) {
            return Double.MAX_VALUE;
        }
        // inverse of Projection.degreesPerPixel: span / pixels = 360 / (256 * 2^zoom)
        return Math.log(360.0 * pixels / (256.0 * spanDegrees)) / Math.log(2.0);
    }
}
