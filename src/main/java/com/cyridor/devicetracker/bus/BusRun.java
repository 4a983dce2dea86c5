package com.cyridor.devicetracker.bus;

/**
 * One run of a bus line; the stop timestamps are in seconds.
 */
public class BusRun
{
	public int mId=0;
	/**
	 * First and last stop times bound the run, in seconds.
	 */
	public int mFirstStopTS=0;
	public int mLastStopTS=0;
}
