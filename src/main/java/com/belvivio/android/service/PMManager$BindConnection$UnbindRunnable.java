/*
 * Runs on its own thread after binding: if the service is still set, it hands it to the pending
 * starter; it then unbinds through the manager's stored connection.
 */
package com.belvivio.android.service;

final class PMManager$BindConnection$UnbindRunnable implements Runnable {
	
	private PMManager$BindConnection connection;
	
	PMManager$BindConnection$UnbindRunnable(PMManager$BindConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public final void run() {
		if (connection.manager.service != null) {
			connection.manager.starter.onStarted(connection.manager.service);
		}
		connection.manager.context.getApplicationContext().unbindService(connection.manager.connection);
	}
}
