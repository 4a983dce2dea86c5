/*
 * GPSDriver diagnostics: distances in millimetres and counts of ticks triggered by location, time
 * or either.
 */
package com.cyridor.common.taximeter.driver;

public class GPSDriver$Meta {
    public long totalDistance = 0;
    public long processedDistance = 0;
    public long triggeredTotal = 0;
    public long triggeredLocation;
    public long triggeredTime;
}
