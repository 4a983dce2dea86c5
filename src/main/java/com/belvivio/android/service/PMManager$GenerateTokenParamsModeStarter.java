/*
 * Starter for token generation with payment parameters, public key and mode all given by the
 * caller; when bound, it builds a GenerateTokenTask from them and starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$GenerateTokenParamsModeStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	private PMPaymentParams params;
	private String publicKey;
	private PMService.ServiceMode serviceMode;
	
	/**
	 * Takes the public key before the mode, the reverse of PMManager.generateToken, so callers
	 * must swap those two arguments.
	 */
	PMManager$GenerateTokenParamsModeStarter(Context context, PMPaymentMethod method, PMPaymentParams params, String publicKey, PMService.ServiceMode serviceMode) {
		this.context = context;
		this.method = method;
		this.params = params;
		this.publicKey = publicKey;
		this.serviceMode = serviceMode;
	}
	
	@Override
	public final void onStarted(PMService service) {
		GenerateTokenTask task = new GenerateTokenTask(context, method, params, publicKey, serviceMode);
		service.startTask(task);
	}
}
