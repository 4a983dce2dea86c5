/*
 * Starter that, once the service is bound, builds a ListPreauthTask from the context alone and
 * starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$ListPreauthStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	
	PMManager$ListPreauthStarter(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onStarted(PMService service) {
		ListPreauthTask task = new ListPreauthTask(context);
		service.startTask(task);
	}
}
