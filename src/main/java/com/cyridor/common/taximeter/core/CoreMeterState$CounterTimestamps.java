/*
 * The first and last timestamps a counter was stamped with; zero means never stamped.
 */
package com.cyridor.common.taximeter.core;

public class CoreMeterState$CounterTimestamps {
    public long first;
    public long last;
}
