/*
 * Callback pair: success delivers a Transaction, not a Preauthorization, and failure delivers a
 * PMError.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.PMError;

public interface PMPreauthListener {
	
	public void onPreauth( Transaction transaction );
	
	public void onPreauthFailed( PMError error );
	
}
