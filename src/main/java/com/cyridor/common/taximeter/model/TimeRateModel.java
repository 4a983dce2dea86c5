/*
 * Turns elapsed milliseconds into a time-based fare scaled by 1000, keeping a running total of
 * milliseconds so truncation never adds up across calls.
 */
package com.cyridor.common.taximeter.model;

import com.cyridor.common.data.tariff.formula.components.TimeRate;

public class TimeRateModel {

    final TimeRate timeRate;
    final double pricePerMilliSecond;
    long fare = 0;
    long totalMillis;

    public TimeRateModel(TimeRate timeRate) {
        this.timeRate = timeRate;

        if (timeRate.mRate > 0 && timeRate.mPerTime > 0) {
            // Works out to mRate / mPerTime per millisecond; a rate of 6 per 60 gives 0.1, so 25
            // ms comes to 2.
            pricePerMilliSecond = ((timeRate.mRate / (timeRate.mPerTime * 1000.0)) * 1000.0);
        } else {
            pricePerMilliSecond = 0;
        }
    }

    public long consume(long millis) {
        long oldFare = fare;
        totalMillis += millis;
        // Truncating the running total keeps fractions: at 0.1, ten 5 ms calls return 0, 1, 0, 1
        // and so on, 5 in all.
        fare = (long) (totalMillis * pricePerMilliSecond);
        return fare - oldFare; // return the consumed amount since last call
    }

    public long getTotalFare() {
        return fare;
    }
}
