/*
 * Builds a Marker from a bearing and a latitude/longitude position.
 */
package com.cyridor.passenger.core.map.marker;

public interface MarkerFactory {
    Marker getMarker(int bearing, double lat, double lon);
}
