package com.cyridor.common.taximeter.driver;

/**
 * Distances are in millimetres and times in milliseconds.
 */
public class GPSDriver$Config {
    // last trigger distance
    long trigger_radius;
    // max trigger distance (discarding points over this)
    long max_movement;
    // Min period between two triggers (in addition to location change)
    long min_trigger_interval;


    public GPSDriver$Config() {
        this.trigger_radius = 0;
        this.max_movement = 0;
        // Default trigger radius of zero means any valid movement triggers a location event.
        this.min_trigger_interval = 1000;
    }
}
