/*
 * Records who overrode an hours-of-service block, why, when, and whether it unblocks.
 */
package com.cyridor.common.data.calendar.meta;

public class HoursOfServiceMeta$OverrideInfo {
	public boolean	unblock=false;
	public long		user_id;
	public String	reason="";
	public int		timestamp;
}
