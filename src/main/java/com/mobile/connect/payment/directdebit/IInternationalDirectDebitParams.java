package com.mobile.connect.payment.directdebit;

/**
 * The SEPA bank account data of a PWPaymentParams.
 */
public interface IInternationalDirectDebitParams {

    /**
     * Keeps only the last four characters of the IBAN.
     */
    void mask();

    /**
     * mask cuts this to its last four characters and keeps the BIC.
     */
    String getIBAN();

    String getBIC();

    String getBankCountryCode();

    String getName();

    String getBankName();
}
