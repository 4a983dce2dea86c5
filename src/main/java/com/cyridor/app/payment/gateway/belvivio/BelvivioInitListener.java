package com.cyridor.app.payment.gateway.belvivio;

import android.util.Log;
import android.widget.Toast;

import com.belvivio.android.listener.PMInitListener;
import com.belvivio.android.service.PMError;

/**
 * Relays the SDK init result to the callback stored by Belvivio.init. On failure it also shows a
 * toast.
 */
class BelvivioInitListener implements PMInitListener {

	final Belvivio belvivio;
	
	BelvivioInitListener(Belvivio belvivio)
	{
		this.belvivio = belvivio;
	}
	
	@Override
	public void onInit(String key) {
		Log.d("Belvivio", "Succesfully initialized sdk");
		// callback stays null if init never reached the SDK, so the result is dropped.
		if(belvivio.callback != null)
		{
			belvivio.callback.gatewayInitialized(belvivio);
		}
	}

	@Override
	public void onInitFailed(PMError error) {
		Toast.makeText(belvivio.context,
				"Unable to initialize BELVIVIO SDK", Toast.LENGTH_LONG).show();
		Log.d("Belvivio", error.getMessage());

		if(belvivio.callback != null)
		{
			belvivio.callback.gatewayFailedToInitialize();
		}
	}
}
