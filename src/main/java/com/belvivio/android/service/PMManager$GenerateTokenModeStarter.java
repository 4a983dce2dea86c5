/*
 * Starter for token generation with a caller-given public key and mode but no payment parameters;
 * when bound, it builds a GenerateTokenTask and starts it on the service.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;

final class PMManager$GenerateTokenModeStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	private String publicKey;
	private PMService.ServiceMode serviceMode;
	
	PMManager$GenerateTokenModeStarter(Context context, PMPaymentMethod method, String publicKey, PMService.ServiceMode serviceMode) {
		this.context = context;
		this.method = method;
		this.publicKey = publicKey;
		this.serviceMode = serviceMode;
	}
	
	@Override
	public final void onStarted(PMService service) {
		// Null stands in the parameters slot; it is the only difference from the params-mode
		// starter.
		GenerateTokenTask task = new GenerateTokenTask(context, method, null, publicKey, serviceMode);
		service.startTask(task);
	}
}
