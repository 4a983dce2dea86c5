/*
 * Callback pair for a transaction request: the resulting Transaction on success, a PMError on
 * failure.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

public interface PMTransListener {

	public void onTransaction( Transaction transaction );
	
	public void onTransactionFailed( PMError error );
	
}
