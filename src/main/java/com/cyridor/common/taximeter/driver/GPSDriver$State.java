/*
 * GPSDriver's last tick, last trigger, and whether run mode has been triggered yet.
 */
package com.cyridor.common.taximeter.driver;

class GPSDriver$State {
    boolean doneInitialTrigger;
    GPSDriver$Measure lastTick = new GPSDriver$Measure();
    GPSDriver$Measure lastTrigger = new GPSDriver$Measure();
}
