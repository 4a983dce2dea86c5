/*
 * Groups the current ride, the new ride, the savings and the requesting client for one
 * verification.
 */
package com.cyridor.devicetracker.datatypes;

public class RideShareVerification
{
	public RideShareVerification$Ride				currentRide;
	public RideShareVerification$Ride				newRide;
	public RideShareVerification$Savings			savings;
	public RideShareVerification$RequestingClient	requestingClient;
}
