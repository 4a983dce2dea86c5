/*
 * Starts and stops periodic calls to a Tickable.
 */
package com.cyridor.passenger.core.thread;

public interface Ticker {
	public void startTicking();
	public void stopTicking();
}
