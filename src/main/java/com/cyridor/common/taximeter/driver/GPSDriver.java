/*
 * Turns clock readings and location fixes into meter input, one step per tick(). A tick triggers
 * when enough time has passed since the last trigger, when the fix lies at least trigger_radius
 * from the anchor set at the last location trigger, or on the first tick in run mode. On a trigger
 * in run mode, the anchor distance and the time since the last trigger go to the run model. Every
 * tick also adds its elapsed time to the current mode's counter, and in wait mode it passes that
 * time to the wait model. All counter updates go to the run model's state.
 */
package com.cyridor.common.taximeter.driver;

import com.cyridor.common.taximeter.core.CoreMeterModel;
import com.cyridor.common.taximeter.core.CoreMeterState;
import com.cyridor.common.taximeter.core.CoreMeterState$Counter;
import com.cyridor.common.taximeter.core.CoreMeterState$Mode;
import com.cyridor.geo.GeoHelper;

/*
 * GPSDriver connects interfaces and hands off the data
 * from one to another.
 */
public class GPSDriver implements TaximeterDriver {

    /**
     * Trigger radius of 75 m in millimetres, no movement cap, and at least 10 seconds between time
     * triggers.
     */
    static GPSDriver$Config DEFAULT_CONFIG = new GPSDriver$Config();

    static {
        DEFAULT_CONFIG.trigger_radius = 75 * 1000;
        DEFAULT_CONFIG.max_movement = 0;
        DEFAULT_CONFIG.min_trigger_interval = 10 * 1000;
    }

    final GPSDriver$Meta meta = new GPSDriver$Meta();
    final GPSDriver$State state = new GPSDriver$State();
    final GPSDriver$Config config;
    final CoreMeterModel runModel, waitModel;
    final GPSDriver$MetricsSource metrics;

    /**
     * Shares the mutable DEFAULT_CONFIG object, so changing its fields affects every driver built
     * this way.
     */
    public GPSDriver(GPSDriver$MetricsSource metrics, CoreMeterModel runModel, CoreMeterModel waitModel) {
        this.config = DEFAULT_CONFIG;

        this.metrics = metrics;
        this.runModel = runModel;
        this.waitModel = waitModel;
    }

    /**
     * waitModel may be null; wait ticks then only update the counters.
     */
    public GPSDriver(GPSDriver$Config config, GPSDriver$MetricsSource metrics, CoreMeterModel runModel, CoreMeterModel waitModel) {
        this.config = config;

        this.metrics = metrics;
        this.runModel = runModel;
        this.waitModel = waitModel;
    }

    @Override
    public void tick() {

        long timestamp = metrics.getTime();
        GPSDriver$LocationMeasurement location = metrics.getLocation();

        // check if we get a trigger from time
        long time_trigger_diff = 0;
        boolean time_trigger = false;
        // A zero timestamp means nothing has triggered yet, so the first tick always fires. A
        // clock that goes backwards gives zero. With the 10 s default, a gap of 9,999 ms does not
        // fire and a gap of 10,000 ms does.
        if (state.lastTrigger.timestamp > 0) {
            time_trigger_diff = Math.max(timestamp - state.lastTrigger.timestamp, 0);
            time_trigger = time_trigger_diff >= config.min_trigger_interval;
        } else {
            time_trigger = true;
        }

        // Location based trigger stuff
        long location_trigger_diff = 0;
        boolean location_trigger = false; // triggering distance calculation or running full counter


        // The anchor moves only on a location trigger, not on every tick, so slow drift adds up
        // until it crosses the radius.
        GPSDriver$LocationMeasurement lastLocation = state.lastTrigger.location;
        if (location != null && location.valid) {
            // With no valid anchor, the first valid fix triggers with zero distance and only sets
            // the anchor.
            if (lastLocation == null || !lastLocation.valid) {
                location_trigger = true;
            } else {

                double distance_m = GeoHelper.getDistance(lastLocation.coords, location.coords);
                // Metres to millimetres, truncated: 75.0004 m gives 75000 mm, which just meets the
                // default radius.
                long distance = (long) (distance_m * 1000);

                if (distance >= config.trigger_radius) {
                    // allow for discarding triggers if they're too long...
                    if (config.max_movement > 0 && distance >= config.max_movement) {
                        // trigger ignored, only the anchor moves
                        state.lastTrigger.location = location;
                    } else {
                        location_trigger = true;
                        location_trigger_diff = distance;
                        meta.processedDistance += location_trigger_diff;
                    }
                }
                // Added on every valid tick whether it triggered or not; because the anchor stays
                // put, the same stretch can be counted on several ticks.
                meta.totalDistance += distance;
            }
        }


        CoreMeterState taximeterState = runModel.getState();
        CoreMeterState$Counter modeCounter = taximeterState.mode_counters.get(taximeterState.mode);

        // Forces a trigger on the first run-mode tick, so the run model starts even when neither
        // threshold is met.
        boolean handleRunningEvents = (!state.doneInitialTrigger && taximeterState.mode == CoreMeterState$Mode.run);

        if (handleRunningEvents || location_trigger || time_trigger) {
            // run tick in effect
            state.lastTrigger.timestamp = timestamp;
            if (time_trigger) {
                meta.triggeredTime++;
            }

            // Only a location trigger moves the anchor and adds distance; a time-only trigger
            // passes zero distance.
            if (location_trigger) {
                // update the latest anchor here
                state.lastTrigger.location = location;
                meta.triggeredLocation++;
                modeCounter.distance += location_trigger_diff;

                taximeterState.total_counter.distance += location_trigger_diff;

            }

            // In other modes a trigger still resets the interval and moves the anchor, but nothing
            // reaches the run model.
            if (taximeterState.mode == CoreMeterState$Mode.run) {
                state.doneInitialTrigger = true;
                // Time is the gap since the previous trigger: triggers at 1,000, 5,000 and 15,000
                // ms pass 0, 4,000 and 10,000 ms.
                runModel.consume(location_trigger_diff, time_trigger_diff, timestamp);
            }
            meta.triggeredTotal++;

        }

        long time_diff = 0;
        // Skipped on the first tick, which has no previous tick to measure from.
        if (state.lastTick.timestamp > 0) {
            time_diff = Math.max(timestamp - state.lastTick.timestamp, 0);
            modeCounter.time += time_diff;
            modeCounter.stampTime(timestamp);
            taximeterState.total_counter.time += time_diff;
        }
        // if waiting, deliver ticks to wait counter
        if (taximeterState.mode == CoreMeterState$Mode.wait) {
            if(waitModel != null) {
                waitModel.consume(location_trigger_diff, time_diff, timestamp);
            }
        }

        // Recorded last, so the next tick measures its elapsed time from this one.
        state.lastTick.timestamp = timestamp;
        state.lastTick.location = location;

    }

}
