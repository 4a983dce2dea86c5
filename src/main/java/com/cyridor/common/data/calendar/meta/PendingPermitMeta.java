/*
 * Metadata for a permit awaiting a decision: status, a resource id and a history of events,
 * starting as missing with empty text and no events.
 */
package com.cyridor.common.data.calendar.meta;

import java.util.ArrayList;

public class PendingPermitMeta extends UsageBlockMeta {
	public PendingPermitMeta$Status				status=PendingPermitMeta$Status.missing;
	public String				resource_id="";
	
	public ArrayList<PendingPermitMeta$Event>	events=new ArrayList<PendingPermitMeta$Event>();
	
	public PendingPermitMeta()
	{
		super(UsageBlockMetaType.permit);
	}

}
