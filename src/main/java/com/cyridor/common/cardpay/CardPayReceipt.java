package com.cyridor.common.cardpay;

/**
 * The receipt of a completed card payment; token is the processor's transaction reference.
 */
public class CardPayReceipt {
	/**
	 * Ids of the paid job and of its client and driver.
	 */
	public long job_id;
	public long client_id;
	public long driver_id;
	public String token;
	public ChargeDetails charge_details;
	public TripDetails trip_details;
	public CompanyDetails company_details;
}
