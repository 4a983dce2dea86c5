package com.cyridor.common.cardpay;

/**
 * Amounts (in thousandths of the currency unit) and the card a payment is charged to.
 */
public class ChargeDetails {
	public long base_amount;
	public long extra_amount;
	/**
	 * In thousandths, e.g. 12500 is 12.50 of the currency.
	 */
	public long total_amount;
	public String currency;
	public String brand_card;
	public String masked_card;
}
