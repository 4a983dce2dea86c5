/*
 * Callback pair: success delivers a Collection of Transaction objects, failure delivers a PMError
 * describing the problem.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

import java.util.Collection;

public interface PMListNotConsTransListener {
	
	public void onListNotConsTransactions( Collection<Transaction> transactions );
	
	public void onListNotConsTransactionsFailed( PMError error );
	
}
