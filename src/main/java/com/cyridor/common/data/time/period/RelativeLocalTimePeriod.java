package com.cyridor.common.data.time.period;

/**
 * A period given relative to the current local time.
 */
public class RelativeLocalTimePeriod extends LocalTimePeriod{}
