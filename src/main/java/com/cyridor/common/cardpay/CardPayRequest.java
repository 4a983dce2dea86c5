package com.cyridor.common.cardpay;

/**
 * A driver's request that the client approves a card payment for a job.
 */
public class CardPayRequest {
	/**
	 * Id of the job the driver wants paid by card.
	 */
	public long job_id;
	public long timestamp;
	public ChargeDetails charge_details;
	public TripDetails trip_details;
	public CompanyDetails company_details;
}
