/*
 * Charges run-mode travel by working out the whole fare again from total distance and time on each
 * call, then adding only the rise since the previous call, plus a separate time-rate charge. Each
 * call also classes its step as moving or traffic by average speed and adds the step to that
 * movement counter. Calls must come in trip order on one instance, because the totals and the last
 * fare carry over from call to call.
 */
package com.cyridor.common.taximeter.model;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.taximeter.core.CoreMeterModel;
import com.cyridor.common.taximeter.core.CoreMeterState;
import com.cyridor.common.taximeter.core.CoreMeterState$Counter;
import com.cyridor.common.taximeter.core.CoreMeterState$Mode;
import com.cyridor.common.taximeter.core.CoreMeterState$MovementType;

public class StandardMeteredModelLegacy implements CoreMeterModel {

    final CoreMeterState taximeterState;
    final StandardMeteredFormula formula;
    final TimeRateModel timeRateModel;


    final StandardMeteredModel$State state = new StandardMeteredModel$State();


    long totalMilliMeters = 0;
    long totalMilliSeconds = 0;
    /**
     * Millimetres per millisecond equal metres per second, so 30 km/h is about 8.33. A 10 m step
     * in 1,000 ms is 10 mm/ms, which counts as moving.
     */
    double changeOverSpeed = 30 * 1000.0 / 3600; // 30kmh in m/s (mm per ms)
    long lastCalculatedFare = 0;

    public StandardMeteredModelLegacy(CoreMeterState taximeterState, StandardMeteredFormula formula) {
        this.taximeterState = taximeterState;
        this.formula = formula;
        this.timeRateModel = new TimeRateModel(formula.mTimeRate);
    }

    @Override
    public CoreMeterState getState() {
        return taximeterState;
    }

    @Override
    public void consume(long distance_mm, long time_span_ms, long timestamp) {
        totalMilliMeters += distance_mm;
        totalMilliSeconds += time_span_ms;

        double speed = 0;

        // A zero time span leaves speed at zero, so the step counts as traffic even if it covers
        // distance.
        if (time_span_ms > 0) {
            speed = (double) distance_mm / time_span_ms;
        }

        CoreMeterState$Counter run_counter = taximeterState.mode_counters.get(CoreMeterState$Mode.run);

        taximeterState.movement = speed > changeOverSpeed ? CoreMeterState$MovementType.moving : CoreMeterState$MovementType.traffic;
        CoreMeterState$Counter movement_counter = taximeterState.movement_counters.get(taximeterState.movement);


        // total fare in thousandths, only the change since the last call is added
        double fareTotal = formula.getFare((float) (totalMilliMeters / 1000.0), (float) (totalMilliSeconds / 1000.0), 0);
        // Fares of 2.5 and then 3.1 become 2500 and 3100, so the second call adds 600; truncating
        // the total keeps fractions from being lost call by call.
        long fare = (long) (fareTotal * 1000);
        long fareDiff = fare - lastCalculatedFare;
        lastCalculatedFare = fare;

        run_counter.fare += fareDiff;
        // The time-rate share goes only to the run counter, so movement fares add up to less than
        // the run fare when a time rate applies.
        run_counter.fare += timeRateModel.consume(time_span_ms);
        movement_counter.distance += distance_mm;
        movement_counter.time += time_span_ms;
        movement_counter.fare += fareDiff;
        movement_counter.stampTime(timestamp);

    }

}
