package com.mobile.connect.provider;

import com.mobile.connect.payment.PWPaymentParams;

/**
 * A transaction created by a provider. The provider fills in the identifiers the gateway reports
 * and moves the state along as the transaction is registered and executed.
 */
public interface PWTransaction {

    PWPaymentParams getPaymentParams();

    PWTransactionState getState();

    /**
     * The provider sets this as processing moves on. AsyncHttpUtils sets the validator's error
     * state when a request fails.
     */
    void setTransactionState(PWTransactionState state);

    /**
     * The identifier of the transaction at the gateway, set by registration.
     */
    String getMobileIdentifier();

    /**
     * This overwrites the token passed to createTransaction, which was stored as the mobile
     * identifier.
     */
    void setMobileIdentifier(String mobileIdentifier);

    /**
     * The payment session opened by registration, in which the transaction is executed.
     */
    String getSessionIdentifier();

    /**
     * The processor's id of the executed transaction; for a token transaction, the token.
     */
    String getProcessorUniqueIdentifier();

    void setProcessorUniqueIdentifier(String processorUniqueIdentifier);

    void setProcessorShortIdentifier(String processorShortIdentifier);

    void setProcessorDate(String processorDate);
}
