/*
 * Callback that receives the bound service so one specific task can be started.
 */
package com.belvivio.android.service;

interface PMManager$BelviVioAsyncStarter {
	void onStarted(PMService service);
}
