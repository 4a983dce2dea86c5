/*
 * Permit status, where each constant has an integer code and can be looked up from that code.
 */
package com.cyridor.common.data.calendar.meta;

import java.util.HashMap;

public enum PendingPermitMeta$Status { 
	missing(0), 
	pending(1),
	rejected(2),
	approved(3);    	
	public final int code;
	
	/**
	 * Filled once by the static block below from values(); codes must stay unique, or a later
	 * constant replaces an earlier one.
	 */
	final static HashMap<Integer, PendingPermitMeta$Status> statusMap=new HashMap<Integer,PendingPermitMeta$Status>();
	static {
		for(PendingPermitMeta$Status st : PendingPermitMeta$Status.values())
		{
			statusMap.put(st.code, st);
		}
	}
	private PendingPermitMeta$Status(int code) { this.code=code; }
	public static PendingPermitMeta$Status fromCode(int _code)
	{
		PendingPermitMeta$Status st=statusMap.get(_code);
		// Unknown codes fall back to missing, e.g. 7 gives missing and 2 gives rejected.
		return(st!=null ? st : missing);
	}
}
