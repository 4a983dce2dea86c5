/*
 * Pairs an Order with metadata such as state, source, driver, vehicle and trip total; the
 * constructor creates both.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.job.fare.FareComponent;

public class OrderInfo {
	public Order order;
	public Meta meta;
	
	public OrderInfo() {
		order = new Order();
		meta = new Meta();
	}
	
	public static class Meta {
		public int state;
		public int source;
		public int creator_id;
		public int driver_id;
		
		public int dispatch_time;
		public int provider_idx;		

		public int vehicle_id;
		
		public long job_id;
		
		public FareComponent trip_total;
		
		/**
		 * Only trip_total is allocated; the int and long fields start at zero.
		 */
		public Meta() {
			trip_total = new FareComponent();
		}
	}
}
