package com.cyridor.common.data.time.period;

/**
 * A period with its own fixed local start and end.
 */
public class CustomLocalTimePeriod extends LocalTimePeriod{}
