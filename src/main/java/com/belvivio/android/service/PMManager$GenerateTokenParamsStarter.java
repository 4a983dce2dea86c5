/*
 * Starter that, once bound, runs a TokenRequest for the method and parameters. TokenRequest reads
 * the public key and mode from PMService's static fields, so those must already be set.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$GenerateTokenParamsStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	private PMPaymentParams params;
	
	PMManager$GenerateTokenParamsStarter(Context context, PMPaymentMethod method, PMPaymentParams params) {
		this.context = context;
		this.method = method;
		this.params = params;
	}
	
	@Override
	public final void onStarted(PMService service) {
		TokenRequest task = new TokenRequest(context, method, params);
		service.startTask(task);
	}
}
