/*
 * Binder returned by PMService.onBind, so in-process clients can reach the service object
 * directly.
 */
package com.belvivio.android.service;

import android.os.Binder;

final class PMService$ServiceBinder extends Binder {
	
	final PMService service;
	
	public PMService$ServiceBinder(PMService service) {
		this.service = service;
	}

	public final PMService getService() {
		return service;
	}
}
