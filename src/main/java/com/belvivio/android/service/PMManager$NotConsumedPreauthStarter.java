/*
 * Starter that, once the service is bound, builds a NotConsumedPreauthTask from the context alone
 * and starts it on the service.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$NotConsumedPreauthStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	
	PMManager$NotConsumedPreauthStarter(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onStarted(PMService service) {
		NotConsumedPreauthTask task = new NotConsumedPreauthTask(context);
		service.startTask(task);
	}
}
