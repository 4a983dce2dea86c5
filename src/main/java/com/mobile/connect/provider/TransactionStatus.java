/*
 * Collects what a status query reports about one transaction: its identifier at the gateway and
 * its processing state, each stored as given through its own setter.
 */
package com.mobile.connect.provider;

/**
 * The PWTransactionStatus implementation, filled from a status query answer.
 */
public class TransactionStatus implements PWTransactionStatus {

    private String _mobileIdentifier;
    private PWTransactionState _transactionState;

    public void setMobileIdentifier(String mobileIdentifier) {
        _mobileIdentifier = mobileIdentifier;
    }

    public void setTransactionState(PWTransactionState transactionState) {
        _transactionState = transactionState;
    }
}
