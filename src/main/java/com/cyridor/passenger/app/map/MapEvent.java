/*
 * Lists the kinds of events a Map reports to its MapListener.
 */
package com.cyridor.passenger.app.map;

public enum MapEvent {
    MAP_INITIALIZED,
    MARKER_CLICKED,
    CAMERA_CHANGED,
    TOUCH_START,
    TOUCH_STOP,
    TOUCH_MOVED,
    CAMERA_MOVED
}
