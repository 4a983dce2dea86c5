/*
 * Gives GPSDriver the current time in milliseconds and the latest fix, which may be null.
 */
package com.cyridor.common.taximeter.driver;

public interface GPSDriver$MetricsSource {

    long getTime();

    GPSDriver$LocationMeasurement getLocation();

}
