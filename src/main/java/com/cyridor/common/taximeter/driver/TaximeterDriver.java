/*
 * Advances a meter by one step on each tick() call.
 */
package com.cyridor.common.taximeter.driver;

public interface TaximeterDriver {
    void tick();
}
