/*
 * Splits usage blocks into active and pending lists, both starting empty.
 */
package com.cyridor.common.data.calendar;

import java.util.ArrayList;

public class UsageBlockApi$PermitBlocks {
	public ArrayList<UsageBlock> active=new ArrayList<UsageBlock>();
	public ArrayList<UsageBlock> pending=new ArrayList<UsageBlock>();
}
