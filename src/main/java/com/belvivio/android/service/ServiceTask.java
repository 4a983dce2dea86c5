package com.belvivio.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;

/**
 * The abstract class ServiceTask is the base class for all tasks that run in a
 * background thread. Each task:
 * <ol>
 * <li>checks, if isReady() requires it, that the service is initialized</li>
 * <li>performs its work in execute()</li>
 * <li>delivers the result to the listeners through the Runnable returned by
 * createRunnable()</li>
 * </ol>
 */
abstract class ServiceTask<T> implements Runnable {

	Context context;

	/**
	 * The flag that shows that task finished.
	 */
	volatile boolean finished;

	/**
	 * The error that can occur during task execution.
	 */
	protected PMError error;

	/**
	 * The used thread
	 */
	Thread thread;

	/** The handler. */
	private Handler handler;

	/**
	 * Reference to the PMService
	 */
	PMService service;

	/**
	 * Initialize and create all members.
	 */
	public ServiceTask(Context context) {
		// Stores the application context, not the caller's, so a finished Activity is not kept
		// alive by the task thread.
		this.context = context.getApplicationContext();
		// Results are posted to the main looper so listeners run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Start thread that execute the task.
	 */
	final void start(PMService service) {
		this.service = service;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs the task.
	 */
	public final void run() {
		// When isReady() is true and the service is uninitialized, execute() is skipped and error
		// holds NOT_INIT, but listeners are still notified.
		finished = false;
		boolean runHandler = true;
		if (isReady()) {
			boolean initialize = checkInitialized();
			if (!initialize) {
				runHandler = false;
			}
		}

		if (runHandler) {
			try {
				execute();
			} catch (PMError e) {
				error = e;
			} catch (RuntimeException e) {
				error = new PMError(PMError.Type.INTERNAL);
			}
		}
		// handling background request

		try {
			BackgroundListenerHolder backHolder = PMManager
					.getBackgroundHolder();
			// The background listener runs synchronously on this worker thread under its lock,
			// before the UI listeners are posted.
			if (backHolder != null && backHolder.getListener() != null) {
				try {
					backHolder.getLock().lock();
					createRunnable((T) backHolder.getListener()).run();
				} catch (ClassCastException e) {
					// Wrong listener type becomes an internal PMError, which is stored in error
					// and does not stop result posting.
					throw new PMError(PMError.Type.INTERNAL,
							"Internal error #3");
				} catch (RuntimeException e) {
					// Other runtime failures mark the task finished and deregister it before
					// propagating, because the normal finish code below is skipped.
					finished = true;
					service.finishTask(this);
					throw e;
				} finally {
					// The lock is released on every path, including the rethrow above.
					backHolder.getLock().unlock();
				}
			}
		} catch (PMError e1) {
			error = e1;
		}

		// post the results
		postResults();

		// inform service about finish
		finished = true;
		service.finishTask(this);
	}

	/**
	 * Posts the runnables for all registered listeners to the main thread.
	 */
	private final void postResults() {
		// A listener whose type does not match T is skipped through the caught ClassCastException.
		// Due to erasure, this cast may not throw until createRunnable uses the object.
		Iterator<Object> it = PMManager.listenerIterator();
		while (it.hasNext()) {
			try {
				// if listener is found
				@SuppressWarnings("unchecked")
				T object = (T) it.next();
				Runnable runnable = createRunnable(object);
				// A null Runnable means no result for this listener, so nothing is posted.
				if (runnable != null) {
					handler.post(runnable);
				}
			} catch (ClassCastException e) {
				// no listener
			}
		}
	}

	/**
	 * Runs the runnable for the background listener, if one is set.
	 */
	private final void runWithManager() throws PMError {

		BackgroundListenerHolder holder = PMManager.getBackgroundHolder();

		if (holder != null && holder.getListener() != null) {
			try {
				holder.getLock().lock();
				createRunnable((T) holder.getListener()).run();
			} catch (ClassCastException e) {
				throw new PMError(PMError.Type.INTERNAL, "Internal error #3");
			} catch (RuntimeException e) {
				finished = true;
				service.finishTask(this);
				throw e;
			} finally {
				holder.getLock().unlock();
			}
		}

	}

	/**
	 * Create the Runnable object that delivers the result to the given listener.
	 * 
	 * @return the runnable instance or null if listener object is null
	 */
	protected abstract Runnable createRunnable(T object);

	/**
	 * Performs the work of the task in the background thread.
	 * 
	 * @throws PMError
	 *             the PM error if the task fails
	 */
	protected abstract void execute() throws PMError;

	/**
	 * Check if the task requires an initialized service.
	 * 
	 * @return true, if the service must be initialized before execution
	 */
	protected abstract boolean isReady();

	/**
	 * Check that service is initialized
	 * 
	 * @return true, if initialized
	 */
	private static boolean isServiceInitialized() {
		return PMService.initialized;
	}

	/**
	 * Mark that service was not initialized.
	 */
	private void markNotInit() {
		error = new PMError(PMError.Type.NOT_INIT);
	}

	/**
	 * Called if service is not initialized.
	 * 
	 * @return true if service is initialized, else return false.
	 **/
	private boolean checkInitialized() {
		boolean initialized = isServiceInitialized();
		if (!initialized) {
			markNotInit();
		}
		return initialized;
	}

	/**
	 * Sets the flag of task finished.
	 * 
	 * @param finished
	 *            the true to mark task finished, otherwise false.
	 */
	private final void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Returns the flag that marks if task is finished.
	 * 
	 * @return true, if  task finished
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Get the currently used thread.
	 * 
	 * @return the thread object
	 */
	private Thread getThread() {
		return thread;
	}

	/**
	 * Get the application context.
	 * 
	 * @return the application context.
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * Gets the error that occur during task execution.
	 * 
	 * @return the error object.
	 */
	private PMError getError() {
		return error;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as invalid.
	 */
	public static void checkNotEmpty(String obj, String error) throws PMError {
		if (TextUtils.isEmpty(obj))
			throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid " + error);
	}

	public static void checkNotNull(Object obj, String error) throws PMError {
		if (obj == null)
			throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid " + error);
	}

}
