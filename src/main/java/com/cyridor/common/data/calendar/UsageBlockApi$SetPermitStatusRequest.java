/*
 * Request to set one block's permit status; status defaults to pending and comment to empty.
 */
package com.cyridor.common.data.calendar;

import com.cyridor.common.data.calendar.meta.PendingPermitMeta$Status;

public class UsageBlockApi$SetPermitStatusRequest {
	public int					block_id;
	public PendingPermitMeta$Status		status=PendingPermitMeta$Status.pending; 
	public String				comment="";
}
