package com.cyridor.common.taximeter.util;

/**
 * Turns distances into whole pulses at a fixed number of pulses per meter.
 */
public class PulseGenerator {

    final long pulsesPerMeter;

    public PulseGenerator(long pulsesPerMeter) {
        this.pulsesPerMeter = pulsesPerMeter;
    }

    public long generateForMeter(double meters) {
        return Math.round(meters * pulsesPerMeter);
    }

    public long generateForMM(long millimeters) {
        // Multiplies before dividing to keep precision, e.g. 1500 mm at 2 pulses per meter gives
        // 3.
        return Math.round(millimeters * pulsesPerMeter / 1000.0);
    }
}
