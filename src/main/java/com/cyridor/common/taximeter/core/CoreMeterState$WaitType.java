/*
 * Wait time class: initial before the reference time, then free within the delay, then paid.
 */
package com.cyridor.common.taximeter.core;

public enum CoreMeterState$WaitType {
    none,
    initial,
    free,
    paid
}
