/*
 * Callback pair for listing transactions: a Collection of Transaction on success, a PMError on
 * failure.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

import java.util.Collection;

public interface PMListTransListener {
	
	public void onListTransactions( Collection<Transaction> transactions );
	
	public void onListTransactionsFailed( PMError error );
	
}
