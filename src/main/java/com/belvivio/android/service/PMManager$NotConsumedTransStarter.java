/*
 * Starter that, once the service is bound, builds a NotConsumedTransTask from the context alone
 * and starts it on the service.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$NotConsumedTransStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	
	PMManager$NotConsumedTransStarter(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onStarted(PMService service) {
		NotConsumedTransTask task = new NotConsumedTransTask(context);
		service.startTask(task);
	}
}
