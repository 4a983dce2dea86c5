package com.cyridor.devicetracker.datatypes;

/**
 * The states a ride-share ticket moves between during verification.
 */
public enum RideShareTicket$VerificationState
{
	PENDING, ACCEPTED, DENIED
}
