/*
 * One vehicle's callsign, number and id, together with its active and pending blocks.
 */
package com.cyridor.common.data.calendar;

public class UsageBlockApi$VehicleBlockInfo {
	public String callsign;
	public int number;
	public int vehicle_id;

	public UsageBlockApi$PermitBlocks blocks=new UsageBlockApi$PermitBlocks();
}
