/*
 * Item placeable as a marker: id, bearing, position, and marker-id setter.
 */
package com.cyridor.passenger.core.map.marker;

public interface Markable {
    String getId();
    int getBearing();
    double getLatitude();
    double getLongitude();
    void assignMarkerId(String markerId);
}
