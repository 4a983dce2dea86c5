package com.cyridor.common.data.tariff.formula;

import org.codehaus.jackson.annotate.JsonProperty;

public class StandardWaitFormula
{
    public StandardWaitFormula(){}

    @JsonProperty("d")
    public int mDelay = 0;

    @JsonProperty("up")
    public float mUnitPrice = 0.f;

    @JsonProperty("ul")
    public int mUnitLength = 1;

    /**
     * After the delay one unit is charged at once, then another per full unit length, using
     * integer division. Example: delay 60, unit length 30, price 0.2 and wait 100 give (40/30 + 1)
     * × 0.2 = 0.4, while a wait of 60 gives 0.
     */
    public float getWaitPrice(int waitTime)
    {
        return waitTime>mDelay && mUnitLength>0 ? ((waitTime-mDelay)/mUnitLength+1)*mUnitPrice : 0.f;
    }
}
