/*
 * Checked exception holding the MapSearchFragment passed to its constructor; message and cause
 * stay null.
 */
package com.cyridor.app.base.fragment;

public class MapSearchFragment$InvalidNameException extends Exception {
    final MapSearchFragment fragment;

    public MapSearchFragment$InvalidNameException(MapSearchFragment mapSearchFragment) {
        this.fragment = mapSearchFragment;
    }
}
