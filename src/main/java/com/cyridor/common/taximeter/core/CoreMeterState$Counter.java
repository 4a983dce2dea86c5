/*
 * Accumulates fare, distance and time for one slice of a trip, and records when it was first and
 * last updated.
 */
package com.cyridor.common.taximeter.core;

public class CoreMeterState$Counter {

    public CoreMeterState$CounterTimestamps timestamps = new CoreMeterState$CounterTimestamps();

    public long fare = 0;
    public long distance = 0;
    public long time = 0;

    public void stampTime(long timestamp) {
        timestamps.last = timestamp;
        // Zero means unset, so a timestamp of zero is replaced by the next one.
        if(timestamps.first == 0) {
            timestamps.first = timestamp;
        }
    }

}
