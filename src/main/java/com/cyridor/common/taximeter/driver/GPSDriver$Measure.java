package com.cyridor.common.taximeter.driver;

/**
 * Anchor of a tick or trigger; a zero timestamp marks it as unset.
 */
public class GPSDriver$Measure {
    // timestamp of measure (in milliseconds)
    public long timestamp;
    GPSDriver$LocationMeasurement location;
}
