package com.mobile.connect.provider;

/**
 * The status of a transaction as reported by the gateway.
 *
 * @see TransactionStatus
 */
public interface PWTransactionStatus {
}
