/*
 * Starter that, once the service is bound, builds a ListTransTask from the context alone and
 * starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$ListTransStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	
	PMManager$ListTransStarter(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onStarted(PMService service) {
		ListTransTask task = new ListTransTask(context);
		service.startTask(task);
	}
}
