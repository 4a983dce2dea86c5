package com.mobile.connect.payment.debit;

/**
 * The debit card data of a PWPaymentParams.
 */
public interface IDebitCardParams {

    /**
     * Clears the CVV and keeps only the last four digits of the number.
     */
    void mask();

    String getName();

    String getNumber();

    String getExpiryYear();

    String getExpiryMonth();

    String getCVV();

    PWDebitCardType getType();

    /**
     * Debit cards also have a start date and an issue number, which credit cards do not.
     */
    String getStartYear();

    String getStartMonth();

    String getIssueNumber();
}
