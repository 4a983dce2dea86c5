/*
 * One usage block record: a category id, the user and vehicle it applies to, a start and end
 * value, a timestamp and optional typed metadata.
 */
package com.cyridor.common.data.calendar;

import com.cyridor.common.data.calendar.meta.UsageBlockMeta;

public class UsageBlock {
	/**
	 * Bounds for custom category ids, 1001 and 1025 in decimal.
	 */
	public static final int CAT_CUSTOM_MIN=0x3e9;
	public static final int CAT_CUSTOM_MAX=0x401;

	public static final int CAT_DRIVER_CONDUCT=0x65;
	public static final int CAT_DRIVER_HOURS_OF_SERVICE=0x66;

	public int id;
	public int company_id;
	public int cat_id;
	public int user_id;
	public int	vehicle_id;
	public int start;
	public int end;
	public long ts;
	public UsageBlockMeta meta;
}
