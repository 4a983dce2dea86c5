/*
 * Connection passed to bindService. On connect it stores the service from the binder on the owning
 * manager and starts a thread that runs the starter and unbinds. On disconnect it clears the
 * service.
 */
package com.belvivio.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PMManager$BindConnection implements ServiceConnection {
	
	final PMManager manager;
	
	PMManager$BindConnection(PMManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast holds only for the local binder returned by PMService.onBind.
		manager.service = ((PMService$ServiceBinder) service).getService();
		new Thread(new PMManager$BindConnection$UnbindRunnable(this)).start();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		manager.service = null;
	}
}
