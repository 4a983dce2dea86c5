/*
 * Plain data holder for a trip's pick-up time and its pick-up and drop-off text.
 */
package com.cyridor.common.cardpay;

public class TripDetails {
	public long pick_up_time;
	public String pick_up;
	public String drop_off;
}
