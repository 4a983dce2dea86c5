/*
 * Package-private holder for a currency with total money and CO2 savings.
 */
package com.cyridor.devicetracker.datatypes;

public class RideShareVerification$Savings
{
	String	currency;
	int		totalSavings;
	int		totalCO2Savings;
}
