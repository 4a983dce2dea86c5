package com.cyridor.common.data.rideshare;

/**
 * One way of doing the ride, quoted to the requester of a shared ride.
 */
public class RideShareAlternative {
}
