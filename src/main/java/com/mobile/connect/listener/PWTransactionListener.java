package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

/**
 * Receives the results of creating, registering and executing transactions.
 * 
 * @see PWTransactionListenerAdapter
 */
public interface PWTransactionListener {

	/**
	 * The transaction has been executed successfully.
	 */
	void transactionSucceeded(PWTransaction transaction);

	/**
	 * Executing the transaction failed.
	 */
	void transactionFailed(PWTransaction transaction, PWError error);

	/**
	 * The transaction has been created and registered with the gateway; it can now be executed.
	 */
	void creationAndRegistrationSucceeded(PWTransaction transaction);

	/**
	 * Creating or registering the transaction failed.
	 */
	void creationAndRegistrationFailed(PWTransaction transaction, PWError error);
}
