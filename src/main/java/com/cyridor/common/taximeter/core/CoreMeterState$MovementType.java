/*
 * Run-time charging class: traffic when time outweighs distance, moving otherwise, none before any
 * charge.
 */
package com.cyridor.common.taximeter.core;

public enum CoreMeterState$MovementType {
    none,
    traffic,
    moving
}
