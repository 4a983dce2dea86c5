/*
 * Android service that runs payment tasks, each on its own thread, while it is held in the
 * foreground, and stops itself once no unfinished task remains. Clients bind to obtain it through
 * its binder and then call startTask. finishTask drops a task and checks whether to stop. Static
 * fields hold the public key, mode, device id and init flag, which all instances and tasks share
 * across bindings.
 */
package com.belvivio.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

public class PMService extends Service {
	
	private static final String logTag = "BelviVioSDK";
	private static final int notificationId = 1893;
	
	static String publicKey;
	static PMService.ServiceMode serviceMode;
	
	static String deviceIdentifier;
	
	/**
	 * Declared volatile so that a write from one thread is seen by isInitialized on another.
	 */
	static volatile boolean initialized;
	
	static String keyName = "PAYMILLSDK";
	static String deviceIdName = "PAYMILLDEVICEID";
	
	private PMService$ServiceBinder binder = new PMService$ServiceBinder(this);
	/**
	 * Guarded by both the synchronized wrapper and the lock; the lock also covers iteration in
	 * stopIfIdle, which the wrapper alone does not.
	 */
	private Collection<ServiceTask<?>> tasks = Collections.synchronizedList(new ArrayList<ServiceTask<?>>());
	private ReentrantLock lock = new ReentrantLock();
	
//	onCreate() before onBind()
	@Override
	public void onCreate() {
		super.onCreate();
		Notification n = createNotification();
		// Running in the foreground with a notification makes it less likely the system kills the
		// process while tasks run.
		startForeground(notificationId, n);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	final void startTask(ServiceTask<?> task) {
		lock.lock();
		try {
			tasks.add(task);
		} finally {
			lock.unlock();
		}
		// The task is recorded before its thread starts, so its unfinished entry stops stopIfIdle
		// from shutting the service down early.
		task.service = this;
		task.thread = new Thread(task);
		task.thread.start();
	}
	
	final void finishTask(ServiceTask<?> task) {
		lock.lock();
		try {
			tasks.remove(task);
		} finally {
			lock.unlock();
		}
		
		stopIfIdle();
	}
	
	/**
	 * Returns as soon as any recorded task is unfinished. With an empty list, or with every task
	 * finished, it leaves the foreground and stops. For example, with two tasks where one is
	 * finished and one is not, it returns without stopping.
	 */
	private void stopIfIdle() {
		lock.lock();
		try {
			for (ServiceTask<?> task : tasks) {
				if (!task.finished)
					return;
			}
		} finally {
			lock.unlock();
		}
		
		stopForeground(true);
		stopSelf();
	}
	
	static String getDeviceIdentifier() {
		return deviceIdentifier;
	}
	
	static void setDeviceId(String value) {
		deviceIdentifier = value;
	}
	
	static String getPublicKey() {
		return publicKey;
	}
	
	static void setPublicKey(String value) {
		publicKey = value;
	}

	static PMService.ServiceMode getServiceMode() {
		return serviceMode;
	}
	
	static void setServiceMode(PMService.ServiceMode value) {
		serviceMode = value;
	}
	
	static boolean isInitialized() {
		return initialized;
	}
	
	static void setInitialized(boolean value) {
		initialized = value;
	}
	
	private static Notification createNotification() {
		Notification notification = new Notification(0, "BelviVio Transaction Service", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		return notification;
	}

	public enum ServiceMode {
		LIVE, TEST
	}
}
