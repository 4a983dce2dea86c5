/*
 * Starter that, once the service is bound, builds a NewDeviceIdTask from the context alone and
 * starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$NewDeviceIdStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	
	PMManager$NewDeviceIdStarter(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onStarted(PMService service) {
		NewDeviceIdTask task = new NewDeviceIdTask(context);
		service.startTask(task);
	}
}
