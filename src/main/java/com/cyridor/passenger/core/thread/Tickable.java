/*
 * Callback that a Ticker invokes once per tick.
 */
package com.cyridor.passenger.core.thread;

public interface Tickable {
	void onTick();
}
