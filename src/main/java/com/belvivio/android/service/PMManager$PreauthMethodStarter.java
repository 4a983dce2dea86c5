/*
 * Starter for preauthorization by payment method. It holds the method, parameters and running flag
 * from PMManager.preauthorization, and once the service is bound it builds a PreauthorizationTask
 * from them and starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$PreauthMethodStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	private PMPaymentParams params;
	/**
	 * Passed through unchanged from the caller of PMManager.preauthorization.
	 */
	private boolean transactionRunning;
	
	PMManager$PreauthMethodStarter(Context context, PMPaymentMethod method, PMPaymentParams params, boolean transactionRunning) {
		this.context = context;
		this.method = method;
		this.params = params;
		this.transactionRunning = transactionRunning;
	}
	
	@Override
	public final void onStarted(PMService service) {
		PreauthorizationTask task = new PreauthorizationTask(context, method, params, transactionRunning);
		service.startTask(task);
	}
}
