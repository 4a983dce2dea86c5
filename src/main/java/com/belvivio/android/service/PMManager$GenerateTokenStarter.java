/*
 * Starter that, once bound, runs a TokenRequest with no payment parameters; the key and mode come
 * from PMService's static state.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;

final class PMManager$GenerateTokenStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	
	PMManager$GenerateTokenStarter(Context context, PMPaymentMethod method) {
		this.context = context;
		this.method = method;
	}
	
	@Override
	public final void onStarted(PMService service) {
		TokenRequest task = new TokenRequest(context, method, null);
		service.startTask(task);
	}
}
