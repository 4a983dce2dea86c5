/*
 * Collects block reasons for a response; finalize copies a summary code out of them.
 */
package com.cyridor.common.data.calendar;

import java.util.ArrayList;

public class UsageBlockApi$UsageBlockResponse {
	public int primary_reason=0;
	public ArrayList<UsageBlockApi$BlockReason> reasons=new ArrayList<UsageBlockApi$BlockReason>();
	
	// the first listed reason becomes the primary one
	public static UsageBlockApi$UsageBlockResponse finalize(UsageBlockApi$UsageBlockResponse res)
	{
		// With no reasons, primary_reason keeps its current value, 0 unless set earlier; the same
		// object is returned.
		if(res.reasons.isEmpty()==false)
		{
			res.primary_reason=res.reasons.get(0).reason;
		}
		return(res);
	}
	
}
