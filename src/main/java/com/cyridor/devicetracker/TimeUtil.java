package com.cyridor.devicetracker;

import java.util.Calendar;

/**
 * Weekday names as used by the timetable JSON.
 */
public class TimeUtil
{
	public static final String[] sShortWeekdays = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };

	/**
	 * Same order as sShortWeekdays, so index i of one maps to index i of the other. Calendar's own
	 * numbering starts at Sunday.
	 */
	private static final int[] sCalendarWeekdays = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	/**
	 * Maps a short weekday name to its Calendar constant, as in TTDate.mDayOfWeek; -1 when the
	 * name is unknown.
	 */
	public static int getDayOfWeek( String aShortDay )
	{
		for (int vI = 0; vI < sShortWeekdays.length; vI++)
		{
			// Case-insensitive, so "Mon" matches. A null name gives -1.
			if (sShortWeekdays[vI].equalsIgnoreCase( aShortDay ))
			{
				return sCalendarWeekdays[vI];
			}
		}
		return -1;
	}
}
