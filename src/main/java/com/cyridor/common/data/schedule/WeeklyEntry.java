/*
 * Weekly repeating schedule entry: each weekday maps to a list of minute-of-day spans. contains
 * checks whether a time falls in a span of its weekday; getSpan walks forward at most seven days
 * to find the end of the current span or the start of the next.
 */
package com.cyridor.common.data.schedule;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class WeeklyEntry extends ScheduleEntry
{
	public static class DayTimeSpan
	{
		/* minute of day at start */
		@JsonProperty("from")
		public int mFrom;
		/* minute of day at end, interval is [start, end[ */
		@JsonProperty("to")
		public int mTo;	
		
		public DayTimeSpan()
		{
			mFrom = mTo = 0;
		}
		
		/**
		 * A span with mFrom >= mTo, such as the default 0 to 0, never matches.
		 */
		boolean contains(int time)
		{
			/*time is of day, not stamp */
			return mFrom <= time && time < mTo;
		}
	}

	public static class Day
	{
		@JsonProperty("day")
		public int mDay;
		
		@JsonProperty("spans")
		public List<DayTimeSpan> mSpans;

		public Day()
		{
			mDay = Calendar.MONDAY;
			mSpans = new ArrayList<DayTimeSpan>();
		}
		
		boolean contains(int time)
		{
			/* time is minute of day stamp */
			boolean result = false;
			for (DayTimeSpan dts : mSpans)
			{
				if (dts.contains(time))
				{
					result = true;
					break;
				}
			}
			return result;
		}

		/**
		 * Returns the first span in list order whose end lies after time, or null; with unsorted
		 * spans this need not be the earliest.
		 */
		DayTimeSpan getFirstSpanFrom(int time) {
			DayTimeSpan result = null;
			for (DayTimeSpan dts : mSpans) {
				if (time < dts.mTo) {
					result = dts;
					break;
				}
			}
			return result;
		}
	}

	@JsonIgnore
	public HashMap<Integer, Day> mDays;
	
	WeeklyEntry()
	{
		super(ScheduleEntry.TYPE_WEEKLY);
		mDays = new HashMap<Integer, Day>();
	}
	
	@JsonProperty("days")
	public Collection<Day> getDays()
	{
		return mDays.values();
	}
	
	@JsonProperty("days")
	public void setDays(Collection<Day> days)
	{
		mDays.clear();
		for (Day day : days)
		{
			// With two entries for one weekday, the later one replaces the earlier.
			mDays.put(day.mDay, day);
		}
	}
	
	@Override
	public boolean contains(Calendar candidate)
	{
		int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);
		Day day = mDays.get(dayOfWeek);
		if (day == null)
			return false;
		// Minute of day, e.g. 14:05 gives 60*14+5 = 845.
		int timeOfDay = 60 * candidate.get(Calendar.HOUR_OF_DAY) + candidate.get(Calendar.MINUTE);
		return day.contains(timeOfDay);
	}

	@Override
	public boolean getSpan(Calendar candidate, Calendar beyond, AtomicLong best) {
		/* garantuee no loop by setting hard limit at one cycle after current date which is much longer than we need */
		int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = candidate.get(Calendar.HOUR_OF_DAY);
		int timeOfDay = candidate.get(Calendar.MINUTE) + 60 * hourOfDay;
		long dayStart = candidate.getTimeInMillis() - 60000 * timeOfDay;
		int daysLeft = 7;

		// Post-decrement allows seven passes, with daysLeft 6 on candidate's own day; the walk
		// stops once dayStart reaches best, since nothing later can improve it.
		while (daysLeft --> 0 && dayStart < best.get()) {
			Day day = mDays.get(dayOfWeek);
			DayTimeSpan firstSpan = null;
			// Only on the first day are spans ending before timeOfDay skipped; later days search
			// from minute 0.
			if (day != null && (firstSpan = day.getFirstSpanFrom(daysLeft == 6 ? timeOfDay : 0)) != null) {
				long tValue;
				// Inside a span, e.g. 10:30 (630) in 9:00-12:00: best may become candidate plus 90
				// minutes, and true is returned.
				if (daysLeft == 6 && timeOfDay >= firstSpan.mFrom) {
					tValue = candidate.getTimeInMillis() + ((long)60000) * (firstSpan.mTo - timeOfDay);
					if (tValue < best.get()) {
						best.set(tValue);
					}
					return true;
				} else {
					// Before a span, e.g. 8:00 with 9:00-12:00: best may become dayStart plus 540
					// minutes, and false is returned.
					tValue = dayStart + ((long)60000) * firstSpan.mFrom;
					if (tValue < best.get()) {
						best.set(tValue);
					}
					return false;
				}
			} else {
				dayStart += 1000 * 60 * 60 * 24;
				// Wraps Calendar's 1 to 7 weekday numbering, Saturday 7 becoming Sunday 1.
				dayOfWeek = 1 + dayOfWeek % 7;
			}
		}
		return false;
	}
}
