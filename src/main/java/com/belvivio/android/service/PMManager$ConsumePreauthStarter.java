/*
 * Starter that, once the service is bound, builds a ConsumePreauthTask for the stored
 * preauthorization id and starts it on the service.
 */
package com.belvivio.android.service;

import android.content.Context;

final class PMManager$ConsumePreauthStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private String preauthId;
	
	PMManager$ConsumePreauthStarter(Context context, String preauthId) {
		this.context = context;
		this.preauthId = preauthId;
	}
	
	@Override
	public final void onStarted(PMService service) {
		ConsumePreauthTask task = new ConsumePreauthTask(context, preauthId);
		service.startTask(task);
	}
}
