package com.cyridor.common.taximeter.model;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.taximeter.core.CoreMeterModel;
import com.cyridor.common.taximeter.core.CoreMeterState;
import com.cyridor.common.taximeter.core.CoreMeterState$Counter;
import com.cyridor.common.taximeter.core.CoreMeterState$Mode;
import com.cyridor.common.taximeter.core.CoreMeterState$MovementType;
import com.cyridor.common.taximeter.util.PulseGenerator;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tariff model that converts distance and time into pulses and sells them in priced blocks, stage
 * by stage.
 */
public class StandardMeteredModel implements CoreMeterModel {


    static final Logger logger = LoggerFactory.getLogger(StandardMeteredModel.class);

    /**
     * Pulse resolution passed to the generator; all stage sizes and block sizes are in these
     * pulses.
     */
    final PulseGenerator pulseGenerator = new PulseGenerator(1000);
    final StandardMeteredModel$State state = new StandardMeteredModel$State();
    final StandardMeteredFormula formula;
    final ArrayList<StandardMeteredModel$PulseStage> pulseStages;
    final TimeRateModel timeRateModel;
    final CoreMeterState taximeterState;
    int ticks;

    public StandardMeteredModel(CoreMeterState taximeterState, StandardMeteredFormula formula) {
        this.taximeterState = taximeterState;
        this.formula = formula;

        this.timeRateModel = new TimeRateModel(formula.mTimeRate);

        pulseStages = buildPulseStages(formula, pulseGenerator);

        // Stage list always has at least the initial stage, so get(0) is safe.
        state.curPulseStage = pulseStages.get(0);

    }

    public StandardMeteredFormula getStandardMeteredFormula() {
        return this.formula;
    }

    @Override
    public CoreMeterState getState() {
        return taximeterState;
    }

    /*
     * Updates the state machine for the proper movement counting
     */

    @Override
    public void consume(long distance, long millis, long timestamp) {
        ticks++;

        long consumedDistance = distance;
        long consumedMillis = millis;


        // Each pass uses up at most one purchased block, so a long interval spans several blocks
        // and stages.
        while ((consumedDistance > 0 || consumedMillis > 0) && state.curPulseStage != null) {

            // check for current tariification status
            // adjusting the state machine to support this

            long pulses = calculatePulsesToConsume(consumedDistance, consumedMillis);

            // if we need to pay more for this ride
            if (state.availablePulses == 0) {
                // Buying here charges the block price up front; pulses are then drawn down from
                // it.
                purchasePulses();
            }

            // check how much of it is affecting the current counter
            // values. If we purchased pulses, the entire run is affecting
            // it.

            if (pulses <= state.availablePulses) {
                consumePulses(pulses, consumedDistance, consumedMillis, timestamp);

                break;
            } else {
                // amount of time we used in this purchase, so we can deduct
                // it from the next one. Distance is calculated based on organic
                // amount covered during this time

                // fix distance based on the ticket turnover
                double ticketEndRatio = (double) state.availablePulses / pulses;

                // fix distance and time to match the ticket
                long ticketDistance = (long) (consumedDistance * ticketEndRatio + 0.5);
                long ticketMillis = (long) (consumedMillis * ticketEndRatio + 0.5);


                // Empties the block, so the next pass purchases again.
                consumePulses(state.availablePulses, ticketDistance, ticketMillis, timestamp);

                // pass the remainder to the next period
                consumedDistance -= ticketDistance;
                consumedMillis -= ticketMillis;

            }
        }

        // Time-rate fare is charged on the full millis independently of pulses.
        taximeterState.mode_counters.get(CoreMeterState$Mode.run).fare += timeRateModel.consume(millis);

    }

    /**
     * Charges pulses at the current stage's price and moves to the stage covering the new total.
     */
    private void consumePulses(long pulses, long distance, long time, long timestamp) {
        state.consumedPulses += pulses;
        state.availablePulses -= pulses;
        CoreMeterState$Counter movement_counter;
        {
            movement_counter = taximeterState.movement_counters.get(taximeterState.movement);
            movement_counter.distance += distance;
            movement_counter.time += time;
            // Movement fare is per-pulse pricing, while the run mode fare gets whole block prices,
            // so the two can differ.
            movement_counter.fare += pulses * state.curPulseStage.pricePerPulse;
            movement_counter.stampTime(timestamp);
        }

        state.curPulseStage = getCurrentPulseStage();
    }


    private long calculatePulsesToConsume(long consumedDistance, long consumedTime) {
        long distancePulses = pulseGenerator.generateForMM(consumedDistance);
        // changeOverSpeed is metres per second, so this is the distance the time would be worth,
        // e.g. 5 m/s for 2000 ms gives 10 m.
        double pulseSpeed = state.curPulseStage.changeOverSpeed * consumedTime / 1000;
        long timePulses = pulseGenerator.generateForMeter(pulseSpeed);

        // Time and distance are not added; whichever yields more pulses is charged.
        long pulses = Math.max(timePulses, distancePulses);

        // Movement type is only updated when a wait rate exists; otherwise it keeps its previous
        // value.
        if (formula.mWaitRate != null && formula.mWaitRate.mRate > 0) {
            if (timePulses > distancePulses) {
                taximeterState.movement = CoreMeterState$MovementType.traffic;
            } else {
                taximeterState.movement = CoreMeterState$MovementType.moving;
            }
        }

        return pulses;
    }

    private void purchasePulses() {
        StandardMeteredModel$PulseStage cps = state.curPulseStage;
        // Pulses left before the current stage ends.
        long remainder = cps.absoluteStageEnd - state.consumedPulses;

        long blockSize;
        long blockPrice;

        // last bit of the partial
        // if the current stage is 'infinite', never give a truncated
        // block - as the block size is used to divide!
        if (remainder < cps.blockSize && cps.stageSize > 0) {
            // Only finite stages truncate; the last stage has Long.MAX_VALUE size and never does.
            double tickSpan = (double) remainder / cps.blockSize;


            blockSize = (long) (cps.blockSize * tickSpan);
            blockPrice = (long) (cps.blockPrice * tickSpan);

        } else {
            blockSize = cps.blockSize;
            blockPrice = cps.blockPrice;

        }

        // purchase price
        state.availablePulses = blockSize;
        {
            CoreMeterState$Counter mode_counter = taximeterState.mode_counters.get(CoreMeterState$Mode.run);
            mode_counter.fare += blockPrice;
        }
    }


    /*
     * calculates the price rate for a timestamps state
     */
    public float getPriceForTimeRatioWithTimeDiff(float time_diff) {
        // Guards the division against a zero period.
        if (formula.mTimeRate.mRate == 0 || formula.mTimeRate.mPerTime == 0)
            return 0;
        return formula.mTimeRate.mRate / formula.mTimeRate.mPerTime * time_diff;
    }


    /**
     * Returns the first stage whose end lies beyond the consumed pulses, or null when all are
     * used.
     */
    public StandardMeteredModel$PulseStage getCurrentPulseStage() {
        for (StandardMeteredModel$PulseStage stage : pulseStages) {
            if (stage.absoluteStageEnd > state.consumedPulses) {
                return stage;
            }
        }
        return null;
    }


    /**
     * Stage 0 is the initial price for the initial distance; each distance rate adds a stage
     * ending at the cumulative pulse count.
     */
    public static ArrayList<StandardMeteredModel$PulseStage> buildPulseStages(StandardMeteredFormula formula, PulseGenerator generator) {
        ArrayList<StandardMeteredModel$PulseStage> pulseStages = new ArrayList<StandardMeteredModel$PulseStage>();

        StandardMeteredModel$PulseStage stage = new StandardMeteredModel$PulseStage();
        stage.stageSize = generator.generateForMeter(formula.mInitialDistance);
        stage.absoluteStageEnd = stage.stageSize;
        // Prices are held in thousandths.
        stage.blockPrice = (long) (formula.mInitialPrice * 1000);

        // this needs ot be the one for the initial option
        stage.blockSize = stage.stageSize;

        // figure out the correct speed to change the
        // state over the traffic / running
        // choose the shortest initial, then second track

        if (formula.mInitialTime > 0) {
            // Metres per unit of initial time.
            stage.changeOverSpeed = formula.mInitialDistance / formula.mInitialTime;
        }

        if (stage.blockSize > 0) {
            // Zero-size initial stage keeps pricePerPulse at zero, avoiding division by zero.
            stage.pricePerPulse = (double) stage.blockPrice / stage.blockSize;
        }

        pulseStages.add(stage);

        long last = stage.absoluteStageEnd;

        for (int i = 0; i < formula.mDistanceRates.size(); ++i) {
            DistanceRate rate = formula.mDistanceRates.get(i);
            stage = new StandardMeteredModel$PulseStage();
            stage.stageSize = generator.generateForMeter(rate.mForDistance);

            stage.absoluteStageEnd = last + stage.stageSize;
            stage.blockPrice = (long) (rate.mRate * 1000);

            stage.blockSize = generator.generateForMeter(rate.mPerDistance);

            // Rates with zero block size are skipped and do not advance the cumulative end.
            if (stage.blockSize != 0) {

                // Applies the same null check on mWaitRate as calculatePulsesToConsume.
                if (formula.mWaitRate != null && formula.mWaitRate.mRate > 0 && formula.mWaitRate.mPerTime > 0) {
                    // (pulsePrice/dollarsPerDistance * timePerDist
                    double ratio = rate.mRate / formula.mWaitRate.mRate;
                    double speedPerTime = (formula.mWaitRate.mPerTime * ratio);

                    stage.changeOverSpeed = (double) rate.mPerDistance / speedPerTime;

                }

                stage.pricePerPulse = (double) stage.blockPrice / stage.blockSize;

                last = stage.absoluteStageEnd;
                pulseStages.add(stage);
            }
        }

        // The last distance stage becomes unbounded, so charging never runs out of stages; a lone
        // initial stage stays finite.
        if (pulseStages.size() > 1) {
            stage = pulseStages.get(pulseStages.size() - 1);
            stage.absoluteStageEnd = Long.MAX_VALUE;
            stage.stageSize = Long.MAX_VALUE;
        }

        // figure out the correct speed to change the
        // state over the traffic / running
        if (formula.mInitialTime <= 0) {
            // Without an initial time the initial stage borrows the first distance stage's
            // changeover speed.
            if (pulseStages.size() > 1) {
                pulseStages.get(0).changeOverSpeed = pulseStages.get(1).changeOverSpeed;
            }

        }

        return pulseStages;
    }


}
