/*
 * Reason subtype that also carries its usage block; Jackson tags it "usage_block" through the base
 * class's type info.
 */
package com.cyridor.common.data.calendar;

public class UsageBlockApi$UsageBlockReason extends UsageBlockApi$BlockReason {
	public UsageBlock usage_block;
	
	public static UsageBlockApi$UsageBlockReason make(int reason, UsageBlock usage)
	{
		UsageBlockApi$UsageBlockReason r=new UsageBlockApi$UsageBlockReason();
		r.reason=reason;
		r.usage_block=usage;
		return(r);
	}
}
