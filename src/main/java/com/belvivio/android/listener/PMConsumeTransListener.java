/*
 * Callback pair: success delivers the resulting Transaction, failure delivers a PMError describing
 * the problem.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

public interface PMConsumeTransListener {
	
	public void onConsumeTransaction( Transaction transaction );
	
	public void onConsumeTransactionFailed( PMError error );
	
}
