/*
 * Starter for preauthorization by payment token. It uses the PreauthorizationTask constructor that
 * takes a token string, passing the parameters and running flag unchanged, and starts the task
 * once the service is bound.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$PreauthStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String paymentToken;
	private PMPaymentParams params;
	private boolean transactionRunning;
	
	PMManager$PreauthStarter(Context context, String paymentToken, PMPaymentParams params, boolean transactionRunning) {
		this.context = context;
		this.paymentToken = paymentToken;
		this.params = params;
		this.transactionRunning = transactionRunning;
	}
	
	@Override
	public final void onStarted(PMService service) {
		PreauthorizationTask task = new PreauthorizationTask(context, paymentToken, params, transactionRunning);
		service.startTask(task);
	}
}
