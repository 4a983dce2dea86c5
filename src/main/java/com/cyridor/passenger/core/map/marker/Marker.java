/*
 * Defines a map marker that holds a Transform (integer bearing plus fixed coordinates) and can be
 * flagged for removal. Transform's copy constructor builds a new FixCoords, so the copy never
 * shares the source's location object. equals matches on bearing and exact latitude and longitude,
 * and otherwise falls back to identity.
 */
package com.cyridor.passenger.core.map.marker;

import com.cyridor.devicetracker.datatypes.FixCoords;

public interface Marker{
    String getId();
    Transform getTransform();
    void setTransform(Transform markerTransform);
    boolean isMarkedForRemoval();
    void markForRemoval();

    class Transform {
        public int bearing;
        public FixCoords location;

        public Transform(Transform transform) {
            this.bearing = transform.bearing;
            this.location = new FixCoords(transform.location.mLon, transform.location.mLat);
        }

        public Transform(int bearing, FixCoords location) {
            this.bearing = bearing;
            this.location = location;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Transform) {
                Transform otherTransform = (Transform) other;

                if (this.bearing == otherTransform.bearing && this.location.mLat == otherTransform.location.mLat && this.location.mLon == otherTransform.location.mLon) {
                    return true;
                }
            }

            return super.equals(other);
        }
    }
}
