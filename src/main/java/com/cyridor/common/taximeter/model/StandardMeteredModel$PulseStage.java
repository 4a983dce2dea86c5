/*
 * A tariff stage in pulses: cumulative end, block size and price, per-pulse price, changeover
 * speed.
 */
package com.cyridor.common.taximeter.model;

public class StandardMeteredModel$PulseStage {
    public long absoluteStageEnd;
    public long stageSize;

    public long blockPrice;
    public long blockSize;

    public double pricePerPulse = 0;
    public double changeOverSpeed = 0;
}
