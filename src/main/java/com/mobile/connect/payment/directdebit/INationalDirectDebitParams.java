package com.mobile.connect.payment.directdebit;

/**
 * The national bank account data of a PWPaymentParams.
 */
public interface INationalDirectDebitParams {

    /**
     * Keeps only the last four characters of the account number.
     */
    void mask();

    String getBankIdentifier();

    /**
     * mask cuts this to its last four characters and keeps the bank identifier.
     */
    String getBankAccountNumber();

    String getBankCountryCode();

    String getName();

    String getBankName();
}
