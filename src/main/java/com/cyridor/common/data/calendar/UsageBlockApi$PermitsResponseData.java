/*
 * Permit data for one response: the user's own active and pending blocks, blocks for each vehicle
 * keyed by an Integer, and a list of categories.
 */
package com.cyridor.common.data.calendar;

import java.util.ArrayList;
import java.util.HashMap;

public class UsageBlockApi$PermitsResponseData {
	public UsageBlockApi$PermitBlocks user=new UsageBlockApi$PermitBlocks();
	public HashMap<Integer, UsageBlockApi$VehicleBlockInfo> vehicles=new HashMap<Integer, UsageBlockApi$VehicleBlockInfo>();
	
	public ArrayList<UsageBlockCategory> categories=new ArrayList<UsageBlockCategory>();
}
