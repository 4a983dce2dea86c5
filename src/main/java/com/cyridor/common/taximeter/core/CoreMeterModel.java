package com.cyridor.common.taximeter.core;

/**
 * Contract between a driver and a fare model; distance is in millimetres and time in milliseconds.
 */
public interface CoreMeterModel {

    /*
     * Increases the counters for the given metered resources.
     *
     * Timestamp doesn't have to be accurate tho, it just needs to
     * allow for sorting of the events in the time order
     */
    void consume(long distance_mm, long millis, long timestamp);

    /*
    * Gets the current state of the individual counters.
    */
    CoreMeterState getState();

}
