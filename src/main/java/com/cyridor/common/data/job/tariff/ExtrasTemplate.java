/*
 * Tariff extra template holding numeric amounts, a multiplier, a fixed flag, a rate charge and a
 * description.
 */
package com.cyridor.common.data.job.tariff;

import com.cyridor.common.data.job.fare.FareComponent.Description;

public class ExtrasTemplate {

	public static enum RateTarget {
		trip, extra, all		
	}
	
	public static class RateCharge {
		public RateTarget target;
		public long rate;
		
		/**
		 * The default charge has rate zero and target all.
		 */
		public RateCharge() {
			target = RateTarget.all;
			rate = 0;
		}
	}
	
	public String id;
	public long sub;
	public long vat_rate;
	public double dis_mul;
	public boolean fixed;
	
	public RateCharge rate_charge;
	
	public Description desc;
	
	/**
	 * dis_mul stays 0.0 and fixed stays false unless set.
	 */
	public ExtrasTemplate() {
		id = "";
		rate_charge = new RateCharge();
		desc = new Description();
	}
	
	
	
}
