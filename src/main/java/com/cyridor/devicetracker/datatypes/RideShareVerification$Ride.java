/*
 * Plain holder for a ride's pickup timestamp, duration and passenger count.
 */
package com.cyridor.devicetracker.datatypes;

public class RideShareVerification$Ride
{
	public long	pickUpTimestamp;
	public long	duration;
	public int	passengerAmount;
}
