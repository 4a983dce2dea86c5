/*
 * Callback pair: success passes the new device id as a string, failure passes a PMError.
 */
package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

public interface PMNewDeviceIdListener {

	public void onNewDeviceId( String newDeviceId );
	
	public void onNewDeviceIdFailed( PMError error );
	
}
