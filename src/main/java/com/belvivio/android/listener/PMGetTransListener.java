/*
 * Callback pair for fetching one transaction: a Transaction on success, a PMError on failure.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

public interface PMGetTransListener {

	public void onGetTransaction( Transaction transaction );
	
	public void onGetTransactionFailed( PMError error );
	
}
