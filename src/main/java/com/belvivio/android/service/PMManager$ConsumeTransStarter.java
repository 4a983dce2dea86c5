/*
 * Starter that, once the service is bound, builds a ConsumeTransTask for the stored transaction id
 * and hands it to the service to start.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$ConsumeTransStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String transactionId;
	
	PMManager$ConsumeTransStarter(Context context, String transactionId) {
		this.context = context;
		this.transactionId = transactionId;
	}
	
	@Override
	public final void onStarted(PMService service) {
		ConsumeTransTask task = new ConsumeTransTask(context, transactionId);
		service.startTask(task);
	}
}
