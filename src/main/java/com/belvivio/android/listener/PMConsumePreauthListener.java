/*
 * Callback pair: success delivers a Preauthorization, failure delivers a PMError describing what
 * went wrong.
 */
package com.belvivio.android.listener;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.service.PMError;

public interface PMConsumePreauthListener {

	public void onConsumePreauth( Preauthorization preauthorization );
	
	public void onConsumePreauthFailed( PMError error );
	
}
