/*
 * Starter for a transaction by payment token. It uses the TransactionTask constructor that takes a
 * token string, with the parameters and running flag unchanged, and starts the task once the
 * service is bound.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentParams;

final class PMManager$TransactionStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String paymentToken;
	private PMPaymentParams params;
	private boolean transactionRunning;
	
	PMManager$TransactionStarter(Context context, String paymentToken, PMPaymentParams params, boolean transactionRunning) {
		this.context = context;
		this.paymentToken = paymentToken;
		this.params = params;
		this.transactionRunning = transactionRunning;
	}
	
	@Override
	public final void onStarted(PMService service) {
		TransactionTask task = new TransactionTask(context, paymentToken, params, transactionRunning);
		service.startTask(task);
	}
}
