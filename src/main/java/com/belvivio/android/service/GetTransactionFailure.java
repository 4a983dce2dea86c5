package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

/**
 * Runnable to handle errors.
 */
final class GetTransactionFailure implements Runnable {
    /**
     * The listener to notify.
     */
    private PMGetTransListener listener;

    /**
     * Stores the owning task.
     */
    private GetTransTask owner;

    /**
     * Stores the GetTransListener.
     * @param task the calling thread
     * @param list the registered listener
     */
    GetTransactionFailure(
            final GetTransTask task,
            final PMGetTransListener list) {
        owner = task;
        // The task is kept rather than its error, so the error is read only when run executes.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // This is the error that made the task choose this runnable, including WRONG_PARAMS for an
        // empty id.
        listener.onGetTransactionFailed(owner.error);
    }
}
