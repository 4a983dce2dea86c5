package com.cyridor.common.cardpay;

/**
 * The company a card payment goes to.
 */
public class CompanyDetails {
	/**
	 * The company's name as it appears with a payment.
	 */
	public String name;
}
