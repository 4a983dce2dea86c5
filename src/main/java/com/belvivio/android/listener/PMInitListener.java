/*
 * Callback pair: success passes a public key string, failure passes a PMError.
 */
package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

public interface PMInitListener {

	public void onInit( String publicKey );
	
	public void onInitFailed( PMError error );
	
}
