/*
 * Plain mutable data holder for a rideback job: company, provider and vehicle identifiers, a
 * pick-up window and a savings record, all created non-null.
 */
package com.cyridor.common.data.rideback;

import com.cyridor.common.data.rideshare.RideShareSavings;

public class RidebackJob {
	public int company_id;
	public int provider_idx;
	public int vehicle_type;
	public int timezone_offset;
	public String provider_name = "";
	
	public static class TimeWindow
	{
		public int start,end;
	}
	
	public TimeWindow pick_up_window = new TimeWindow();
	
	public String rideback_id = "";
	
	public RideShareSavings saving=new RideShareSavings();
}
