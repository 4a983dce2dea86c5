package com.mobile.connect.payment.credit;

/**
 * The credit card data of a PWPaymentParams.
 */
public interface ICreditCardParams {

    /**
     * Clears the CVV and keeps only the last four digits of the number.
     */
    void mask();

    /**
     * After mask, getCCNumber returns only the last four digits and getCCCVV is cleared.
     */
    String getName();

    PWCreditCardType getCCType();

    String getCCNumber();

    String getCCYear();

    String getCCMonth();

    String getCCCVV();
}
