/*
 * Starter that, once the service is bound, builds a GetPreauthTask for the stored preauthorization
 * id and starts it.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$GetPreauthStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String preauthId;
	
	PMManager$GetPreauthStarter(Context context, String preauthId) {
		this.context = context;
		this.preauthId = preauthId;
	}
	
	@Override
	public final void onStarted(PMService service) {
		GetPreauthTask task = new GetPreauthTask(context, preauthId);
		service.startTask(task);
	}
}
