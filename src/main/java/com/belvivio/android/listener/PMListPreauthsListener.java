/*
 * Callback pair for listing preauthorizations: a Collection of Preauthorization on success, a
 * PMError on failure.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

import java.util.Collection;

public interface PMListPreauthsListener {

	public void onListPreauths( Collection<Preauthorization> preauthorizations );
	
	public void onListPreauthsFailed( PMError error );
	
}
