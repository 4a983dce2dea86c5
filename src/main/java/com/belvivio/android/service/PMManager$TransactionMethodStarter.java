/*
 * Starter for a transaction by payment method. It holds the method, parameters and running flag
 * from PMManager.transaction, and once the service is bound it builds a TransactionTask from them
 * and starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$TransactionMethodStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMPaymentMethod method;
	private PMPaymentParams params;
	/**
	 * Passed through unchanged from the caller of PMManager.transaction.
	 */
	private boolean transactionRunning;
	
	PMManager$TransactionMethodStarter(Context context, PMPaymentMethod method, PMPaymentParams params, boolean transactionRunning) {
		this.context = context;
		this.method = method;
		this.params = params;
		this.transactionRunning = transactionRunning;
	}
	
	@Override
	public final void onStarted(PMService service) {
		TransactionTask task = new TransactionTask(context, method, params, transactionRunning);
		service.startTask(task);
	}
}
