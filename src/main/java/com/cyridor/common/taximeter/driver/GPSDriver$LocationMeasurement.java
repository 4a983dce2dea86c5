/*
 * One location fix; GPSDriver ignores it unless valid is true, then measures between coords.
 */
package com.cyridor.common.taximeter.driver;

import com.cyridor.devicetracker.datatypes.Coords;

public class GPSDriver$LocationMeasurement {
    public boolean valid;
    public double accuracy; // in m
    public Coords coords;
    public long timestamp;
}
