/*
 * Meter modes; GPSDriver feeds the run model only in run, the wait model only in wait.
 */
package com.cyridor.common.taximeter.core;

public enum CoreMeterState$Mode {
    stop,
    wait,
    run,
    pause
}
