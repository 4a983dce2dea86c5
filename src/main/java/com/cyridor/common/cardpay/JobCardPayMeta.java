package com.cyridor.common.cardpay;

/**
 * Summary of one card payment of a job, as listed in the payment history; status is one of the
 * CardPayState status codes and the amount is in thousandths.
 */
public class JobCardPayMeta {
	public long job_id;
	public int status;
	public long ts_requested;
	public long ts_closed;
	/**
	 * In thousandths of the currency unit, e.g. 7250 is 7.25.
	 */
	public long total_amount;
	public String currency;
	public String company_name;
}
