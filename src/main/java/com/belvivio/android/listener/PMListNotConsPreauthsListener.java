/*
 * Callback pair: success delivers a Collection of Preauthorization objects, failure delivers a
 * PMError describing the problem.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

import java.util.Collection;

public interface PMListNotConsPreauthsListener {

	public void onListNotConsPreauths( Collection<Preauthorization> preauthorizations );
	
	public void onListNotConsPreauthsFailed( PMError error );
	
}
