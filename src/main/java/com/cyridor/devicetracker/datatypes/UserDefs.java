/*
 * Declares user role bit flags and user group ids as interface constants.
 */
package com.cyridor.devicetracker.datatypes;

public interface UserDefs
{
	public static final int	ROLE_NONE		= 0;
	/**
	 * Each role is a separate bit, so roles combine with OR; for example, a driver who is also a
	 * dispatcher is 1 | 2 = 3.
	 */
	public static final int	ROLE_DRIVER		= 1 << 0;
	public static final int	ROLE_DISPATCHER	= 1 << 1;
	public static final int	ROLE_ANALYZER	= 1 << 2;
	public static final int	ROLE_MESSENGER	= 1 << 3;

	/**
	 * Group ids are plain values, not bits; GROUP_ALL is -1, with every bit set, and custom groups
	 * are numbered from GROUP_CUSTOM_START upward.
	 */
	public static final int	GROUP_NONE		= 0;
	public static final int	GROUP_DRIVERS	= 1;
	public static final int	GROUP_DISPATCHERS=2;
	public static final int	GROUP_ALL		= -1;

	public static final int	GROUP_CUSTOM_START=65536;
}
