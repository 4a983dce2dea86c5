package com.cyridor.common.data.tariff.formula.components;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * mRate is charged per mPerDistance, for the next mForDistance of the trip; a zero mForDistance
 * means for the rest of the trip.
 */
public class DistanceRate
{
    public DistanceRate(){}

    @JsonProperty("rate")
    public float mRate = 0;

    @JsonProperty("pdistance")
    public float mPerDistance = 0;

    /**
     * E.g. rate 2, per 1000, for 5000 charges 10 over the next 5000 units of distance.
     */
    @JsonProperty("fdistance")
    public float mForDistance = 0;

    /**
     * Field-by-field copy. Editing the copy leaves this rate unchanged.
     */
    public DistanceRate copy()
    {
        DistanceRate r = new DistanceRate();
        r.mRate = mRate;
        r.mPerDistance = mPerDistance;
        r.mForDistance = mForDistance;
        return r;
    }
}
