/*
 * Checked exception holding the MapSearchFragment passed to its constructor; message and cause
 * stay null.
 */
package com.cyridor.app.base.fragment;

public class MapSearchFragment$InvalidCoordsException extends Exception {
    final MapSearchFragment fragment;

    public MapSearchFragment$InvalidCoordsException(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }
}
