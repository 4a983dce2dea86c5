/*
 * Metadata subtype for hours-of-service blocks; it fixes its type tag and starts with a default
 * override.
 */
package com.cyridor.common.data.calendar.meta;

public class HoursOfServiceMeta extends UsageBlockMeta {
	public HoursOfServiceMeta$OverrideInfo override=new HoursOfServiceMeta$OverrideInfo();
	
	public HoursOfServiceMeta()
	{
		super(UsageBlockMetaType.hours_of_service);
	}
}
