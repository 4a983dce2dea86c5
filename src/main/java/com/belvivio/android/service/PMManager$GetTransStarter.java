/*
 * Starter that, once the service is bound, builds a GetTransTask for the stored transaction id and
 * hands it to the service.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$GetTransStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String transactionId;
	
	PMManager$GetTransStarter(Context context, String transactionId) {
		this.context = context;
		this.transactionId = transactionId;
	}
	
	@Override
	public final void onStarted(PMService service) {
		GetTransTask task = new GetTransTask(context, transactionId);
		service.startTask(task);
	}
}
