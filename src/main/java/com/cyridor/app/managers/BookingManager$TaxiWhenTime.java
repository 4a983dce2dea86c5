package com.cyridor.app.managers;

import java.util.Calendar;

/**
 * Booking time in epoch milliseconds. setTimeInMillis notifies the manager, but set does not.
 */
public class BookingManager$TaxiWhenTime {

	Calendar mCal;
	long timeInMillis;
	final BookingManager manager;

	public BookingManager$TaxiWhenTime(BookingManager mgr) {
		manager = mgr;
	}

	public void setTimeInMillis(long timems) {
		timeInMillis = timems;
		if (mCal == null) {
			mCal = Calendar.getInstance();
		}
		mCal.setTimeInMillis(timems);
		manager.notifyEvent(BookingManager$BookingManagerEvent.TIME_CHANGED);
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	/**
	 * Returns a new Calendar each time, so changes to it do not affect the stored time.
	 */
	public Calendar getCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);

		return cal;
	}

	public void set(int field, int value) {
		// Created lazily from the current time if setTimeInMillis was never called; otherwise it
		// follows timeInMillis, so fields that were never set keep their value from it.
		if (mCal == null) {
			mCal = Calendar.getInstance();
		}
		mCal.set(field, value);
		timeInMillis = mCal.getTimeInMillis();
	}

}
