/*
 * Animates each marker between successive queued positions on every snapshot that
 * AbstractMarkerUpdater delivers. For each state, the first queued update becomes the start and
 * the second becomes the target. The move lasts as long as the gap between their creation times,
 * with position interpolated linearly and bearing eased. When the time is up, the target becomes
 * the start, the front of the queue is dropped, and the next target is picked on a later tick.
 */
package com.cyridor.passenger.core.map.marker;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;

import java.util.Collection;
import java.util.List;

public class SmoothMarkerUpdater extends AbstractMarkerUpdater {
    private LatLngInterpolator latLngInterpolator;
    {
        latLngInterpolator = new LatLngInterpolator.LinearFixed();
    }

    public SmoothMarkerUpdater(MarkerFactory markerFactory, int updatesPerSecond) {
        super(markerFactory, updatesPerSecond);
    }

    /**
     * Turns toward the end angle by the shorter way. Example: from start 350 to end 10, the
     * normalized difference is 20, so at fraction 0.5 the result is 10 + 350 = 360, and 360 % 360
     * gives 0.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start;
        float normalizedEndAbs = (normalizeEnd + 360) % 360;
        float direction = (normalizedEndAbs > 180) ? -1 : 1;
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }
        float result = fraction * rotation + start;
        return (result + 360) % 360;
    }

    /**
     * Initial great-circle bearing in degrees within [0, 360). Example: from (0, 0) to (0, 1), x
     * is 0 and y is positive, so atan2 gives 90, which is due east.
     */
    protected static double bearing(double lat1, double lon1, double lat2, double lon2){
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);

        double y = Math.sin(dLon) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) - Math.sin(lat1Rad) * Math.cos(lat2Rad) * Math.cos(dLon);
        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Slow start and end: 0.25 maps to 0.125, 0.5 to 0.5, and 0.75 to 1 - 0.25 / 2 = 0.875.
     */
    public float easeInOutQuad(double x) {
        return (float) (x < 0.5 ? 2 * x * x : 1 - Math.pow(-2 * x + 2, 2) / 2);
    }

    @Override
    public void onUpdate(Collection<MarkerState> markerStates) {
        for (MarkerState markerState : markerStates) {
            List<MarkerUpdate> markerUpdates = markerState.markerUpdates;
            if (markerUpdates.size() > 0) {
                if (markerState.currentUpdate == null) {
                    // The marker was created at this first update's position, so this tick only
                    // records the start and draws nothing.
                    markerState.currentUpdate = markerUpdates.get(0);
                    continue;
                } else if (markerState.targetUpdate == null && markerUpdates.size() > 1) {
                    // Next update found
                    markerState.targetUpdate = markerUpdates.get(1);

                    Coords currentCoords = markerState.currentUpdate.transform.location.toCoords();
                    Coords targetCoords = markerState.targetUpdate.transform.location.toCoords();

                    // Replaces the target's bearing with the compass direction of travel from
                    // start to target.
                    markerState.targetUpdate.transform.bearing = (int) bearing(currentCoords.lat, currentCoords.lon, targetCoords.lat, targetCoords.lon);
                    markerState.timeLastTargetUpdate = System.currentTimeMillis();
                }
            }

            if (markerState.currentUpdate != null && markerState.targetUpdate != null) {
                // animate
                long updateTime = markerState.targetUpdate.timestamp - markerState.currentUpdate.timestamp;
                long age = System.currentTimeMillis() - markerState.timeLastTargetUpdate;

                if (age >= updateTime) {
                    // Animation time elapsed, target is reached
                    markerState.currentUpdate = markerState.targetUpdate;

                    // Index 0 is the update just finished, so the former target becomes index 0
                    // for the next step. addUpdate adds to the same list under this lock.
                    synchronized (markerStateMap) {
                        markerUpdates.remove(0);
                    }
                    markerState.targetUpdate = null;
                    continue;
                }

                float updateCompleteRate = (float) age / (float) updateTime;
                // At rate 0.25 the eased fraction is 0.125. Bearing uses the eased fraction, while
                // location uses the linear rate.
                float easeInOutQuad = easeInOutQuad(updateCompleteRate);

                // Copies the marker's shown transform, then overwrites its bearing and location.
                Marker.Transform transform = new Marker.Transform(markerState.marker.getTransform());
                transform.bearing = (int) computeRotation(easeInOutQuad, markerState.currentUpdate.transform.bearing, markerState.targetUpdate.transform.bearing);

                Coords coords = latLngInterpolator.interpolate(updateCompleteRate, markerState.currentUpdate.transform.location.toCoords(), markerState.targetUpdate.transform.location.toCoords());
                // FixCoords takes longitude first.
                transform.location = new FixCoords(coords.lon, coords.lat);

                markerState.marker.setTransform(transform);
            }
        }

    }

    /**
     * Maps a fraction from 0 to 1 to a point between a and b.
     */
    interface LatLngInterpolator
    {
        Coords interpolate(float fraction, Coords a, Coords b);

        class LinearFixed implements LatLngInterpolator
        {
            @Override
            public Coords interpolate(float fraction, Coords a, Coords b){
                double lat = a.lat + fraction * (b.lat - a.lat);

                double lngDelta = b.lon - a.lon;

                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180){
                    // Example: longitude 170 to -170 gives a delta of -340, which becomes +20, so
                    // at 0.5 the longitude is 180.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.lon;

                return new Coords(lng, lat);
            }
        }
    }
}
