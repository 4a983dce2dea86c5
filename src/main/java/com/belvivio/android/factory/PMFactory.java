/*
 * Static helpers that turn raw strings and numbers into payment method and payment parameter
 * objects. Only genPaymentParams checks its input, rejecting non-positive amounts.
 * genGermanDirectDebitPayment fills in the country code itself.
 */
package com.belvivio.android.factory;

import com.belvivio.android.service.BankAccountParams;
import com.belvivio.android.service.AmountPaymentParams;
import com.belvivio.android.service.FiveFieldPaymentMethod;
import com.belvivio.android.service.ThreeFieldPaymentMethod;

public class PMFactory {
	
	/**
	 * No instances; all members are static.
	 */
	private PMFactory() {}

	public static PMPaymentMethod genCardPayment( String cardNumber, String cardExpMonth, String cardExpYear, String cvc, String cardHolder ) {
		return new FiveFieldPaymentMethod( cardNumber, cardExpMonth, cardExpYear, cvc, cardHolder );
	}
	
	public static PMPaymentMethod genDirectDebitPayment( String accountNumber, String bankCode, String accountHolder, String countryCode ) {
		return new BankAccountParams( accountNumber, bankCode, accountHolder, countryCode );
	}
	
	public static PMPaymentMethod genGermanDirectDebitPayment( String accountNumber, String bankCode, String accountHolder ) {
		// Same as genDirectDebitPayment, with the country code fixed to "DE".
		return new BankAccountParams( accountNumber, bankCode, accountHolder, "DE" );
	}
	
	public static PMPaymentMethod genIbanBicPayment( String iban, String bic, String countryCode ) {
		return new ThreeFieldPaymentMethod( iban, bic, countryCode );
	}
	
	public static PMPaymentParams genPaymentParams( String currency, int amount, String description ) {
		
		// For example, 0 or -5 throws a RuntimeException, while 1 passes; currency and description
		// go through unchecked.
		if( amount<=0 ) {
			throw new RuntimeException( "Amount should be >0" );
		}
		
		return new AmountPaymentParams( currency, amount, description );

	}
}
