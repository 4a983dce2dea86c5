/*
 * Holds the meter state that GPSDriver and the models read and write: the current mode, movement
 * and wait classification, one total counter, and one counter for each enum value in each of three
 * maps. Callers fetch a counter with get() and change its fields directly.
 */
package com.cyridor.common.taximeter.core;

import java.util.EnumMap;

public class CoreMeterState {

    public CoreMeterState$Mode mode = CoreMeterState$Mode.stop;

    public CoreMeterState$MovementType movement = CoreMeterState$MovementType.none;
    public CoreMeterState$WaitType wait_type = CoreMeterState$WaitType.none;

    public CoreMeterState$Counter total_counter = new CoreMeterState$Counter();
    public EnumMap<CoreMeterState$Mode, CoreMeterState$Counter> mode_counters = new EnumMap<CoreMeterState$Mode,CoreMeterState$Counter>(CoreMeterState$Mode.class);
    public EnumMap<CoreMeterState$MovementType, CoreMeterState$Counter> movement_counters = new EnumMap<CoreMeterState$MovementType,CoreMeterState$Counter>(CoreMeterState$MovementType.class);
    public EnumMap<CoreMeterState$WaitType, CoreMeterState$Counter> wait_counters = new EnumMap<CoreMeterState$WaitType, CoreMeterState$Counter>(CoreMeterState$WaitType.class);

    /**
     * Filling every map here means get() on any enum constant returns a counter, so the driver and
     * the models can update counters without null checks or lazy creation.
     */
    public CoreMeterState() {

        for(CoreMeterState$Mode m : CoreMeterState$Mode.values()) {
            mode_counters.put(m, new CoreMeterState$Counter());
        }
        for(CoreMeterState$MovementType m : CoreMeterState$MovementType.values()) {
            movement_counters.put(m, new CoreMeterState$Counter());
        }
        for(CoreMeterState$WaitType m : CoreMeterState$WaitType.values()) {
            wait_counters.put(m, new CoreMeterState$Counter());
        }

    }


}
