/*
 * Plain data holder for fare and CO2 savings, each pairing a saved amount with a base amount;
 * nested records start non-null and zeroed.
 */
package com.cyridor.common.data.rideshare;

public class RideShareSavings {
	public static class FareSavings
	{
		public long 	saved_amount=0;
		public long	base_amount=0;
		public String	currency="";
	}
	public static class EnvironmentSavings
	{
		public long saved_co2 = 0;
		public long base_co2 = 0;
	}
	public FareSavings fare = new FareSavings();
	public EnvironmentSavings env = new EnvironmentSavings();
	public long co2 = 0;
}
