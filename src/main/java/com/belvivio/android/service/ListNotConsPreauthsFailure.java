package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle errors.
 */
final class ListNotConsPreauthsFailure implements Runnable {
    /**
     * The listener to notify.
     */
    private PMListNotConsPreauthsListener listener;

    /**
     * Stores the owning task.
     */
    private NotConsumedPreauthTask owner;

    /**
     * Stores the ListNotConsPreauthsListener.
     * @param task the calling thread
     * @param list the registered listener
     */
    ListNotConsPreauthsFailure(
            final NotConsumedPreauthTask task,
            final PMListNotConsPreauthsListener list) {
        owner = task;
        // The task is kept rather than its error, so the error is read only when run executes.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // This is the error that made the task choose this runnable. It reaches the failure
        // callback unchanged.
        listener.onListNotConsPreauthsFailed(owner.error);
    }
}
