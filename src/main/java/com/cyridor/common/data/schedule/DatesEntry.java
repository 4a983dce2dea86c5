/*
 * Schedule entry matching explicit calendar dates, stored as a year to month to set-of-days tree
 * that Jackson fills from ys, ms and ds. A date matches only if all three levels contain it.
 */
package com.cyridor.common.data.schedule;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonProperty;

public class DatesEntry extends ScheduleEntry
{
	public static class Month
	{
		@JsonProperty("m")
		int mMonth = 0;
		@JsonProperty("ds")
		public Set<Integer> mDays = new HashSet<Integer>();
	}
	
	public static class Year
	{
		@JsonProperty("y")
		int mYear = 0;
		@JsonProperty("ms")
		public HashMap<Integer, Month> mMonths = new HashMap<Integer, Month>();
	}
	
	@JsonProperty("ys")
	HashMap<Integer, Year> mYears;
	
	DatesEntry()
	{
		super(ScheduleEntry.TYPE_DATES);
		mYears = new HashMap<Integer, Year>();
	}
	
	@Override
	public boolean contains(Calendar candidate)
	{
		Year year = mYears.get(candidate.get(Calendar.YEAR));
		if (year == null)
			return false;
		// The month map is looked up by month.
		Month month = year.mMonths.get(candidate.get(Calendar.MONTH));
		if (month == null)
			return false;
		boolean valid = month.mDays.contains(candidate.get(Calendar.DAY_OF_MONTH));
		return valid;
	}

	@Override
	public boolean getSpan(Calendar beyond, Calendar candidate, AtomicLong best) {
		return false;
	}
}
