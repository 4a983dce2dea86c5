package com.cyridor.common.cardpay;

/**
 * An identity document sent along with a card registration, e.g. type "passport".
 */
public class IdCard {
	public String type;
	/**
	 * The document's number or text, read according to type.
	 */
	public String value;
}
