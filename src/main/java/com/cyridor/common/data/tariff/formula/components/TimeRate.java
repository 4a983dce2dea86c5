package com.cyridor.common.data.tariff.formula.components;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * mRate is charged per mPerTime seconds.
 */
public class TimeRate
{
    public TimeRate(){}

    @JsonProperty("rate")
    public float mRate = 0;

    /**
     * E.g. rate 0.5 per 60 charges 0.5 for every minute.
     */
    @JsonProperty("ptime")
    public float mPerTime = 0;
}
