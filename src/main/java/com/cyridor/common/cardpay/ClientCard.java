package com.cyridor.common.cardpay;

/**
 * A card the client registered with a card pay processor; only a masked number is kept. A
 * company_id of -1 makes the card usable with any company.
 */
public class ClientCard {
	public long id;
	/**
	 * The card pay processor that holds this card.
	 */
	public int processor;
	public int company_id;
	public String merchant_name;
	public String masked_number;
	public String brand;
}
