/*
 * Three constants naming map location types: pickup, destination, or pickup then destination.
 */
package com.cyridor.app.base.fragment;

public enum MapSearchFragment$MapLocationType {
    FIRST_PICKUP_THEN_DESTINATION,
    PICKUP,
    DESTINATION
}
