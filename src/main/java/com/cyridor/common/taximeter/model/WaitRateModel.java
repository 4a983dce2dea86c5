/*
 * Splits wait-mode time into initial, free and paid periods and prices the paid part. Time before
 * setReferenceTime is called, or at or before the reference timestamp, counts as initial. After
 * that, wait time accumulates. The first mDelay seconds are free and later ticks are paid, with
 * the paid counter's fare worked out again from the whole elapsed wait and copied to the wait mode
 * counter.
 */
package com.cyridor.common.taximeter.model;

import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.taximeter.core.CoreMeterModel;
import com.cyridor.common.taximeter.core.CoreMeterState;
import com.cyridor.common.taximeter.core.CoreMeterState$Counter;
import com.cyridor.common.taximeter.core.CoreMeterState$Mode;
import com.cyridor.common.taximeter.core.CoreMeterState$WaitType;

public class WaitRateModel implements CoreMeterModel {

    final StandardWaitFormula formula;

    final CoreMeterState coreState;

    long referenceTimestamp;
    long elapsedWaitMillis = 0;

    public WaitRateModel(CoreMeterState coreState, StandardWaitFormula formula) {
        this.formula = formula;
        this.coreState = coreState;
    }

    /*
     * "trip start time" -> used to account the time spent
     * in non-initial wait as a special period
     */
    public void setReferenceTime(long ts) {
        referenceTimestamp = ts;
    }

    public long getReferenceTime(long timestamp) {
        return referenceTimestamp;
    }

    @Override
    public void consume(long distance_mm, long time_span_ms, long timestamp) {

        CoreMeterState$WaitType wait_type;

        // check if we're dealing with time spent before (initial wait, 0) or after initial, actual waiting
        if (referenceTimestamp != 0 && timestamp > referenceTimestamp) {
            // The check uses the elapsed time before this tick is added. With a 60 s delay and
            // 1,000 ms ticks, the tick from 59,000 to 60,000 is free, and the next one, taking it
            // to 61,000, is the first paid tick, priced at 61 s.
            wait_type = elapsedWaitMillis < formula.mDelay * 1000L ?
                    CoreMeterState$WaitType.free : CoreMeterState$WaitType.paid;
            elapsedWaitMillis += time_span_ms;
        } else {
            wait_type = CoreMeterState$WaitType.initial;
        }

        CoreMeterState$Counter counter = coreState.wait_counters.get(wait_type);
        counter.time += time_span_ms;
        counter.distance += distance_mm;
        counter.stampTime(timestamp);

        if (wait_type == CoreMeterState$WaitType.paid) {
            // The price gets whole seconds of all elapsed wait, free time included, and the result
            // is scaled by 1000 and truncated.
            long fare_mm = (long) (formula.getWaitPrice((int) (elapsedWaitMillis / 1000)) * 1000.0);
            // Assigned rather than added, since the price covers the whole wait so far.
            counter.fare = fare_mm;

            // copy total wait cost to mode counter
            CoreMeterState$Counter modeCounter = coreState.mode_counters.get(CoreMeterState$Mode.wait);
            modeCounter.fare = counter.fare;
        }

    }

    @Override
    public CoreMeterState getState() {
        return coreState;
    }

}
