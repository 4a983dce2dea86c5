package com.cyridor.common.data.calendar.meta;

/**
 * Usage block meta tagged driver_conduct. It adds no fields of its own.
 */
public class DriverConductMeta extends UsageBlockMeta {
	/**
	 * Fixes the meta type to driver_conduct.
	 */
	public DriverConductMeta()
	{
		super(UsageBlockMetaType.driver_conduct);
	}
}
