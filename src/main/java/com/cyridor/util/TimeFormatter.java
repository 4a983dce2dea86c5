package com.cyridor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats job times and durations. Texts come from a ResourceProxy set with init; date and time
 * patterns may be set by the brand with setupDateAndTime.
 *
 * Job time zone offsets are in seconds east of UTC of the place of the job; an offset of 0 means
 * the time is shown in the device's own time zone.
 */
public class TimeFormatter {

	public interface ResourceProxy {
		public String getString(StringId id);

		/**
		 * Texts used by the formatter; format_day_of_month is a SimpleDateFormat pattern.
		 */
		public enum StringId {
			asap,
			hour_short,
			hour_long,
			hours_long,
			minute_short,
			minute_long,
			minutes_long,
			second_short,
			second_long,
			seconds_long,
			format_day_of_month
		}
	}

	static final String DEFAULT_DAY_OF_MONTH_FORMAT = "EEE d MMM";

	static ResourceProxy sResources;
	/**
	 * Null until setupDateAndTime; the locale formats are used meanwhile.
	 */
	static String sFullDateFormat = null;
	static String sFullTimeFormat = null;

	public static void init(ResourceProxy resources) {
		sResources = resources;
	}

	/**
	 * Null or empty patterns keep the locale's medium date and short time formats.
	 */
	public static void setupDateAndTime(String fullDate, String fullTime) {
		sFullDateFormat = fullDate;
		sFullTimeFormat = fullTime;
	}

	static String getString(ResourceProxy.StringId id) {
		// Without init, the enum name is the text, e.g. "asap".
		return sResources != null ? sResources.getString(id) : id.name();
	}

	static boolean isSet(String s) {
		return s != null && s.length() > 0;
	}

	static DateFormat getFullDateFormat() {
		// A bad brand pattern throws IllegalArgumentException here; only the day-of-month format
		// falls back.
		return isSet(sFullDateFormat) ? new SimpleDateFormat(sFullDateFormat) : DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	static DateFormat getTimeFormat() {
		return isSet(sFullTimeFormat) ? new SimpleDateFormat(sFullTimeFormat) : DateFormat.getTimeInstance(DateFormat.SHORT);
	}

	static DateFormat getDayOfMonthFormat() {
		// Read directly rather than through getString, so without init the enum name is never used
		// as a pattern.
		String pattern = sResources != null ? sResources.getString(ResourceProxy.StringId.format_day_of_month) : null;
		try {
			return new SimpleDateFormat(isSet(pattern) ? pattern : DEFAULT_DAY_OF_MONTH_FORMAT);
		} catch (IllegalArgumentException e) {
			return new SimpleDateFormat(DEFAULT_DAY_OF_MONTH_FORMAT);
		}
	}

	/**
	 * Moves a UTC time so that, shown in the device's time zone, it reads as the wall clock time
	 * at the job's offset (seconds east of UTC). An offset of 0 leaves the time as it is.
	 */
	public static long getActualDate(long time, int tzOffset) {
		if (tzOffset == 0) {
			return time;
		}
		// Job at +3600 with the device at UTC: time + 3,600,000 ms. The device offset is taken at
		// that instant, so its summer time is included.
		return time + tzOffset * 1000L - TimeZone.getDefault().getOffset(time);
	}

	/**
	 * The day of a job: the day of month for days of the current year, else the full date. An
	 * unset time (0) gives an empty text.
	 */
	public static String jobWhenStringDate(long when) {
		if (when == 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		Date date = new Date(when);
		// Years are compared in the device's time zone.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return getDayOfMonthFormat().format(date);
		}
		return getFullDateFormat().format(date);
	}

	public static String jobWhenStringDate(long when, int tzOffset) {
		// 0 is tested before shifting; a shifted 0 would no longer read as unset.
		return when == 0 ? jobWhenStringDate(0) : jobWhenStringDate(getActualDate(when, tzOffset));
	}

	/**
	 * The time of day of a job; an unset time (0) means as soon as possible.
	 */
	public static String jobWhenStringTime(long when) {
		if (when == 0) {
			return getString(ResourceProxy.StringId.asap);
		}
		return getTimeFormat().format(new Date(when));
	}

	public static String jobWhenStringTime(long when, int tzOffset) {
		return when == 0 ? jobWhenStringTime(0) : jobWhenStringTime(getActualDate(when, tzOffset));
	}

	/**
	 * Spelled out: "45 seconds", "1 minute", "12 minutes", "2 hours", "1 h 5 min".
	 */
	public static String durationToString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		if (hours > 0) {
			if (minutes == 0) {
				return hours + " " + getString(hours == 1 ? ResourceProxy.StringId.hour_long : ResourceProxy.StringId.hours_long);
			}
			// Seconds are dropped: 3723 gives "1 h 2 min", and 125 gives "2 minutes" below.
			return hours + " " + getString(ResourceProxy.StringId.hour_short) + " "
					+ minutes + " " + getString(ResourceProxy.StringId.minute_short);
		}
		if (minutes > 0) {
			return minutes + " " + getString(minutes == 1 ? ResourceProxy.StringId.minute_long : ResourceProxy.StringId.minutes_long);
		}
		// 0 gives "0" with the plural text; a negative value such as -30 gives "-30" with the
		// plural text.
		return seconds + " " + getString(seconds == 1 ? ResourceProxy.StringId.second_long : ResourceProxy.StringId.seconds_long);
	}

	/**
	 * As on a clock: "4:05" for 245 seconds, "1:02:03" for 3723 seconds.
	 */
	public static String digitalDurationToString(int seconds) {
		// Hours do not wrap at a day: 90000 gives "25:00:00".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%d:%02d", minutes, secs);
	}
}
