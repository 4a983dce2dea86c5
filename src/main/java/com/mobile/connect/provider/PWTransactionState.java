package com.mobile.connect.provider;

/**
 * The processing state of a transaction.
 */
public enum PWTransactionState {

    /**
     * Created, but not processed by the gateway yet.
     */
    INITIALIZED_NOT_PROCESSED,

    /**
     * The amount is reserved and can be captured.
     */
    PREAUTHORIZED,

    /**
     * Debited, captured or registered successfully.
     */
    COMPLETED_OK
}
