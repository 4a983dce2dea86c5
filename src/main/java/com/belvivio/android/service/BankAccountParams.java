package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

/**
 * Direct debit payment method given by account number and bank code; BridgeFactory reads the
 * fields directly.
 */
public final class BankAccountParams implements PMPaymentMethod {

	/**
	 * Package-private, so BridgeFactory in this package can read the fields. Nothing is checked,
	 * and any of them may be null.
	 */
	String number;
	String bank;
	String holder;
	String country;

	public BankAccountParams(String number, String bank, String holder, String country) {
		this.number = number;
		this.bank = bank;
		this.holder = holder;
		this.country = country;
	}
}
