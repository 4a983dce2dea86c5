package com.cyridor.util;

/**
 * Registers interest in an IntervalUpdater's runs; the updater runs at least as often as its most
 * demanding subscriber asks.
 */
public class UpdateSubscriber {
	/**
	 * In milliseconds; the updater takes the smallest, so 0 means no delay between runs.
	 */
	final int mIntervalMillis;

	public UpdateSubscriber(int intervalMillis) {
		mIntervalMillis = intervalMillis;
	}

	public int getInterval() {
		return mIntervalMillis;
	}
}
