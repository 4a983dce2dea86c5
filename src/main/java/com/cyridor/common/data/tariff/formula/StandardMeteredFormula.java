/*
 * Meters a fare from an initial distance and price, then staged distance rates, plus wait and time
 * rates, and can advance a running TaximeterModel step by step. getFare prices a whole trip at
 * once. updateModel and updateModelLegacy instead turn each step's distance and time into pulses,
 * buy pulse allotments stage by stage, and add each purchase's price to the model's fare, which is
 * kept in thousandths. The stage logic reads only this formula's fields and the model's total
 * pulses.
 */
package com.cyridor.common.data.tariff.formula;

import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;
import com.cyridor.common.data.taximeter.TaximeterModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class StandardMeteredFormula extends TariffFormula
{
    public static final String JS_DISTANCERATES="drates";

    public StandardMeteredFormula()
    {
    }

    @JsonProperty("idistance")
    public float mInitialDistance = 0;

    @JsonProperty("itime")
    public float mInitialTime = 0;

    @JsonProperty("iprice")
    public float mInitialPrice = 0;

    @JsonProperty("min_price")
    public float mMinimumPrice = 0;

    @JsonProperty("wrate")
    public TimeRate mWaitRate;

    @JsonProperty("trate")
    public TimeRate mTimeRate;

    /**
     * Ordered stages: each rate charges mRate per mPerDistance for mForDistance pulses, and an
     * mForDistance of 0 means it covers all remaining distance.
     */
    @JsonProperty(JS_DISTANCERATES)
    public ArrayList<DistanceRate> mDistanceRates = new ArrayList<DistanceRate>();

    /**
     * A zero distance is accepted only when there are no distance rates or the first one is free;
     * a zero time is accepted only when the time rate is free.
     */
    @Override
    public boolean isTripValid(float dist, float time){
        return (dist > 0.f || mDistanceRates.size() == 0 || mDistanceRates.get(0).mRate == 0)
                && (time > 0.f || mTimeRate.mRate == 0);
    }

    @Override
    public float getFare(float distance, float actual_time, float total_time)
    {
        float cost = mInitialPrice;
        float remaining = distance - mInitialDistance;
        total_time = Math.max(total_time - mInitialTime, 0.f);
        // The share of distance beyond the initial distance, computed before the loop changes
        // remaining; the time rate is charged only for that share of actual_time. Example:
        // distance 4000 with initial distance 1000 gives 0.75.
        float time_ratio = distance>0.01f ? (float)Math.max(remaining, 0.f) / distance : 1.0f;

        float tmpDistance;
        int ri;
        // Example: initial price 3, initial distance 1000, rates {for 2000, per 1000, rate 1} then
        // {for 0, per 1000, rate 0.5}, distance 4000. Remaining is 3000: the first stage adds 2
        // and the second adds 0.5, giving 5.5.
        for (ri=0; ri < mDistanceRates.size() && remaining > 0; ++ri)
        {
            DistanceRate r = mDistanceRates.get(ri);
            if (r.mForDistance > 0)
                tmpDistance = Math.min(remaining, r.mForDistance);
            else
                tmpDistance = remaining;

            if (r.mPerDistance!=0)
                cost += tmpDistance/r.mPerDistance*r.mRate;
            remaining -= tmpDistance;
        }

        if (mWaitRate.mPerTime!=0)
            cost += mWaitRate.mRate*(total_time/mWaitRate.mPerTime);

        if (mTimeRate.mPerTime!=0)
            cost += mTimeRate.mRate*((time_ratio*actual_time)/mTimeRate.mPerTime);
        return mMinimumPrice>cost ? mMinimumPrice : cost;
    }

    /**
     * Float variant of updateModel that also adds the time-rate price for actual_time before
     * metering.
     */
    public void updateModelLegacy(TaximeterModel tm,float distance, float actual_time)
    {
        tm.setFare(tm.getFareTimesThousand()+(long)(getPriceForTimeRatioWithTimeDiff(actual_time)*1000));

        // Start a new purchase once the current one is used up
        if (tm.getCurrentPurchasePulses()==0)
        {
            if (tm.getTotalPulses()==0)
            {
                if (mInitialDistance==0)
                    tm.setFare(tm.getFareTimesThousand()+(long)(mInitialPrice*1000.0));
            }
            int stage = getStageWithTotalPulses(tm.getTotalPulses());
            if (stage==0)
            {
                tm.setCurrentPurchasePulses(mInitialDistance);
                tm.setFare(tm.getFareTimesThousand()+(long)(mInitialPrice*1000));
            }
            else
            {
                float distanceRatio = getRatioToAdd(tm.getTotalPulses(), stage);
                tm.setCurrentPurchasePulses(distanceRatio*mDistanceRates.get(stage-1).mPerDistance);
                tm.setFare(tm.getFareTimesThousand()+(long)(distanceRatio*mDistanceRates.get(stage-1).mRate*1000.0));
            }
        }
        //Set current ratios for this step
        float distance_ratio = getCurrentDistanceRatio(tm.getTotalPulses());
        float time_ratio = getCurrentTimeRatio(tm.getTotalPulses());

        float pulses = Math.max(time_ratio*actual_time,distance_ratio*distance);

        if (pulses > tm.getCurrentPurchasePulses())
        {
            float distanceRatioLeft = (float)Math.abs(tm.getCurrentPurchasePulses()-pulses);
            tm.setTotalPulses(tm.getTotalPulses()+tm.getCurrentPurchasePulses());
            tm.setCurrentPurchasePulses(0);
            /**
             * Recursive call with left over distance and time
             */
            updateModelLegacy(tm, distanceRatioLeft/pulses*distance, distanceRatioLeft/pulses*actual_time);
        }
        else
        {
            tm.setTotalPulses(tm.getTotalPulses()+pulses);
            tm.setCurrentPurchasePulses(tm.getCurrentPurchasePulses()-pulses);
        }
    }

    public void updateFareTimeRateWithTime(TaximeterModel tm,float actual_time)
    {
        tm.setFare(tm.getFareTimesThousand()+(long)(getPriceForTimeRatioWithTimeDiff(actual_time)*1000));
    }

    /**
     * Meters one step. When the current purchase is used up, a new one is bought: the initial
     * distance at the initial price in stage 0, otherwise one unit, or a partial unit, of the
     * current stage's distance rate. Stage 0 is only reached with a positive initial distance,
     * because a zero first stage makes getStageWithTotalPulses return 1. For that reason the
     * initial price is added exactly once on either path.
     */
    public void updateModel(TaximeterModel tm,double distance, double actual_time)
    {
        // Start a new purchase once the current one is used up
        if (tm.getCurrentPurchasePulses() == 0)
        {
            if (tm.getTotalPulses()==0)
            {
                if (mInitialDistance==0)
                    tm.setFare(tm.getFareTimesThousand()+(long)(mInitialPrice*1000.0));
            }
            int stage = getStageWithTotalPulses(tm.getTotalPulses());
            if (stage==0)
            {
                tm.setCurrentPurchasePulses(mInitialDistance);
                tm.setFare(tm.getFareTimesThousand()+(long)(mInitialPrice*1000.0));
            }
            else
            {
                double distanceRatio = getRatioToAdd(tm.getTotalPulses(), stage);
                tm.setCurrentPurchasePulses(distanceRatio*mDistanceRates.get(stage-1).mPerDistance);
                tm.setFare(tm.getFareTimesThousand()+(long)(distanceRatio*mDistanceRates.get(stage-1).mRate*1000));
            }
        }

        //Set current ratios for this step
        double distance_ratio = getCurrentDistanceRatio(tm.getTotalPulses());
        double time_ratio = getCurrentTimeRatio(tm.getTotalPulses());

        double timePulses = time_ratio*actual_time;
        double distancePulses = distance_ratio*distance;
        // Whichever of time or distance produces more pulses drives the meter for this step.
        double pulses = Math.max(timePulses,distancePulses);

        // Moving state is only tracked when there is a paid wait rate.
        if (mWaitRate != null && mWaitRate.mRate > 0){
            if (timePulses > distancePulses){
                tm.setMovingState(TaximeterModel.MovingState.STANDING_STILL);
            } else {
                tm.setMovingState(TaximeterModel.MovingState.MOVING);
            }
        }

        // Example: 100 pulses left in the purchase and 250 needed. The 100 are consumed and the
        // method recurses with 150/250 = 0.6 of the distance and time. Each level either fits
        // inside a purchase or consumes one whole purchase.
        if (pulses > tm.getCurrentPurchasePulses()) {
            double distanceRatioLeft =Math.abs(tm.getCurrentPurchasePulses()-pulses);
            tm.setTotalPulses(tm.getTotalPulses()+tm.getCurrentPurchasePulses());
            tm.setCurrentPurchasePulses(0);
            updateModel(tm,distance*(distanceRatioLeft/pulses),actual_time*(distanceRatioLeft/pulses));
        }
        else {
            tm.setTotalPulses(tm.getTotalPulses()+pulses);
            tm.setCurrentPurchasePulses(tm.getCurrentPurchasePulses()-pulses);
        }
    }

    @JsonIgnore
    public float getPriceForTimeRatioWithTimeDiff(float time)
    {
        if (mTimeRate.mRate==0 || mTimeRate.mPerTime==0)
            return 0;
        else
            return mTimeRate.mRate/mTimeRate.mPerTime*time;
    }

    /**
     * Example with stages [1000, 2000, 0]: totalPulses 0 gives 0, 1000 gives 1 and 3000 gives 2.
     * The 0.001 slack keeps a stage from ending early through rounding. Stage s uses
     * mDistanceRates.get(s-1).
     */
    @JsonIgnore
    public int getStageWithTotalPulses(double totalPulses)
    {
        // Sums the pulse stages until the total exceeds the given pulses; the index reached is the current stage.
        ArrayList<Float> stages = getPulseStages();

        float total=0;
        int c = 0;
        while (c < stages.size())
        {
            float f = stages.get(c);
            // We reached an infinite stage
            if (f==0)
                return c==0 ? 1 : c;
            else if ((total+=f)>totalPulses+0.001)
                return c; // This was the last stage before we reached the stop criterion
            else
                c++;
        }
        // Past every finite stage the last distance rate stays in use.
        return stages.size() > 1 ? stages.size() - 1 : 0;
    }

    /**
     * Stage 0 is the initial distance, and each later entry is one distance rate's mForDistance,
     * where 0 marks an unbounded stage.
     */
    @JsonIgnore
    public ArrayList<Float> getPulseStages()
    {
        ArrayList<Float> list = new ArrayList<Float>();
        list.add(mInitialDistance);
        for (int c =0; c < mDistanceRates.size(); ++c)
            list.add(mDistanceRates.get(c).mForDistance);
        return list;
    }

    /**
     * Sums the stage lengths up to the current stage to find where that stage ends. Example:
     * stages [1000, 1500] with mPerDistance 1000 and ratioToUse 2000 give a stage end of 2500,
     * less than one unit away, so 0.5 is returned and only 500 pulses are bought at half the rate.
     */
    @JsonIgnore
    public float getRatioToAdd(double ratioToUse, int stage)
    {
        ArrayList<Float> pulseStages = getPulseStages();
        float distanceRate = mDistanceRates.get(stage-1).mPerDistance;
        float total = 0;
        for(int c =0; c <= stage; ++c)
            total+= pulseStages.get(c);
        // if a new stage has just been added in the drop, the ratio to be purchased
        // is reduced to only the remaining ratio to complete such stage rate.
        if (total > ratioToUse && total < distanceRate + ratioToUse && pulseStages.get(stage) > 0)
            return (total - (float)ratioToUse)/distanceRate;
        // else return the standard unit of ratio that is to be purchased.
        else
            return 1.0F;
    }

    /**
     * Distance maps one-to-one onto pulses.
     */
    @JsonIgnore
    public float getCurrentDistanceRatio(double totalPulses) {
        return 1.0F;
    }

    /**
     * Returns pulses per time unit, chosen so that waiting costs the wait rate. Example: wait rate
     * 0.5 per 60 and distance rate 1 per 1000 give p = 120 and a ratio of about 8.33. So 120 time
     * units make 1000 pulses, which costs 1.
     */
    @JsonIgnore
    public float getCurrentTimeRatio(double totalPulses)
    {
        int stage = getStageWithTotalPulses(totalPulses);

        if (stage==0)
        {
            // Without an initial time, derive it from the first distance rate and the wait rate
            float initialTime = mInitialTime;
            if (initialTime <= 0.f)
            {
                // p is the time whose wait charge equals one unit of the first distance rate.
                float p = mWaitRate.mPerTime*(mDistanceRates.get(0).mRate/mWaitRate.mRate);
                initialTime = mInitialDistance / (mDistanceRates.get(0).mPerDistance / p);
            }
            return mInitialDistance==0 ? 0 : mInitialDistance/initialTime;
        }
        else if (mWaitRate.mRate==0 || mWaitRate.mPerTime==0)
        {
            return 0;
        }
        else
        {
            float p = mWaitRate.mPerTime*(mDistanceRates.get(stage-1).mRate/mWaitRate.mRate);
            return mDistanceRates.get(stage-1).mPerDistance / p;
        }
    }

    /**
     * Distance rates are copied through DistanceRate.copy(), while the wait and time rate objects
     * are assigned by reference and so are shared by both formulas.
     */
    @JsonIgnore
    public StandardMeteredFormula copy()
    {
        StandardMeteredFormula nm = new StandardMeteredFormula();
        nm.mInitialDistance = mInitialDistance;
        nm.mInitialTime = mInitialTime;
        nm.mInitialPrice = mInitialPrice;
        nm.mMinimumPrice = mMinimumPrice;
        nm.mWaitRate = mWaitRate;
        nm.mTimeRate = mTimeRate;
        for (DistanceRate r : mDistanceRates)
            nm.mDistanceRates.add(r.copy());

        return nm;
    }

}
