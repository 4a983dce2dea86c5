package com.cyridor.devicetracker;

import java.util.Calendar;

/**
 * A timetable date: mDate is the day as yyyymmdd (e.g. 20240131) and mDayOfWeek the Calendar
 * weekday constant of that day.
 */
public class TTDate
{
	public int mDate;
	public int mDayOfWeek;

	public TTDate( Calendar aCal )
	{
		// MONTH is zero-based, hence the +1. E.g. 31 Jan 2024 gives 2024*10000 + 1*100 + 31.
		mDate = aCal.get( Calendar.YEAR ) * 10000 + (aCal.get( Calendar.MONTH ) + 1) * 100
				+ aCal.get( Calendar.DAY_OF_MONTH );
		mDayOfWeek = aCal.get( Calendar.DAY_OF_WEEK );
	}
}
