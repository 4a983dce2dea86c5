/*
 * Callback pair for fetching one preauthorization: a Preauthorization on success, a PMError on
 * failure.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

public interface PMGetPreauthListener {

	public void onGetPreauth( Preauthorization preauthorization );
		
	public void onGetPreauthFailed( PMError error );
	
}
