/*
 * Finds which named schedule applies at a timestamp: the stamp becomes a Calendar in the stack's
 * time zone and schedules are tried in list order, the first match winning.
 */
package com.cyridor.common.data.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleStack
{
	public static class ScheduleDescription
	{
		public int id = 0;
		public String name = "";
	}
	
	public String timezone_id;	
	public ArrayList<ScheduleBase> stack = new ArrayList<ScheduleBase>();

	private TimeZone timezone = null;

	private TimeZone getTimeZone() {
		// Resolved once and cached, so later changes to timezone_id are not picked up; any
		// exception falls back to the default zone.
		if (timezone == null) {
			try {
				timezone = TimeZone.getTimeZone(timezone_id);
			} catch (Exception e) {
				timezone = TimeZone.getDefault();           // if fail, have to return something. this cannot be null.
			}
		}
		return timezone;
	}

	private Calendar getCalendar(long stamp) {
		Calendar inst = Calendar.getInstance(getTimeZone());
		inst.setTimeInMillis(stamp);
		return inst;
	}

	public ScheduleDescription getSceduleDescription(long time)
	{
		ScheduleDescription result = new ScheduleDescription();
		Calendar query = getCalendar(time);
		// If no schedule matches, the result keeps id 0 and an empty name.
		for (ScheduleBase b : stack)
			if (b.contains(query))
			{
				result.id = b.mId;
				result.name = b.mName;
				break;
			}
		return result;
	}
}
