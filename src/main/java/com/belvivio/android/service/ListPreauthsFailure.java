package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

/**
 * Runnable to handle errors.
 */
final class ListPreauthsFailure implements Runnable {
    /**
     * The listener to notify.
     */
    private PMListPreauthsListener listener;

    /**
     * Stores the owning task.
     */
    private ListPreauthTask owner;

    /**
     * Stores the ListPreauthsListener.
     * @param task the calling thread
     * @param list the registered listener
     */
    ListPreauthsFailure(
            final ListPreauthTask task,
            final PMListPreauthsListener list) {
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
        listener.onListPreauthsFailed(owner.error);
    }
}
