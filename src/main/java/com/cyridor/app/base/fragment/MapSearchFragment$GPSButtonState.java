/*
 * Four constants naming the states a GPS button can be in.
 */
package com.cyridor.app.base.fragment;

public enum MapSearchFragment$GPSButtonState {
    DISABLED,
    BAD_FIX,
    OTHER_LOCATION,
    CURRENT_LOCATION
}
