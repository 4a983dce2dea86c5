package com.cyridor.common.data.calendar.meta;

/**
 * Usage block meta tagged permit. It adds no fields of its own.
 */
public class PermitMeta extends UsageBlockMeta {
	/**
	 * Fixes the meta type to permit.
	 */
	public PermitMeta()
	{
		super(UsageBlockMetaType.permit);
	}
}
