/*
 * Starter carrying the init arguments from PMManager.init. When the service is bound, it builds an
 * InitTask from them and starts it on the service's own thread.
 */
package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.listener.PMBackgroundListener;

final class PMManager$InitStarter implements PMManager$BelviVioAsyncStarter {
	
	private Context context;
	private PMService.ServiceMode mode;
	private String publicKey;
	private PMBackgroundListener listener;
	private String deviceId;
	
	/**
	 * Mode comes before the public key here, in the same order as PMManager.init's parameters.
	 */
	PMManager$InitStarter(Context context, PMService.ServiceMode mode, String publicKey, PMBackgroundListener listener, String deviceId) {
		this.context = context;
		this.mode = mode;
		this.publicKey = publicKey;
		this.listener = listener;
		this.deviceId = deviceId;
	}
	
	@Override
	public final void onStarted(PMService service) {
		InitTask task = new InitTask(context, mode, publicKey, listener, deviceId);
		service.startTask(task);
	}
}
