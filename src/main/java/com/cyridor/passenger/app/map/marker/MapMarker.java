package com.cyridor.passenger.app.map.marker;

import android.graphics.Bitmap;

import com.cyridor.devicetracker.datatypes.Coords;

/**
 * Platform-neutral view of a marker drawn on the map, so renderers never touch map SDK types.
 */
public interface MapMarker {

    /**
     * A marker's ID should be unique, to ensure the marker can be uniquely identified.
     * @return marker's ID
     */
    String getId();


    void setVisible(boolean visible);

    /**
     * Sets the marker's position
     */
    void setPosition(Coords position);

    /**
     * The bearing is applied as the marker's rotation.
     */
    void setBearing(float newBearing);

    void remove();

    void setIcon(Bitmap icon);

    void setAnchor(float anchorX, float anchorY);

    void setTitle(String title);

    Coords getCoords();

    boolean isVisible();

}
