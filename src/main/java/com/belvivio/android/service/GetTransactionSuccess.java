package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

/**
 * Runnable to handle Success.
 */
final class GetTransactionSuccess implements Runnable {

    /**
     * The listener to notify.
     */
    private PMGetTransListener listener;

    /**
     * Stores the owning task.
     */
    private GetTransTask owner;

    /**
     * Storing the GetTransListener.
     *
     * @param task the calling thread
     * @param list the registered listener
     */
    GetTransactionSuccess(
            final GetTransTask task,
            final PMGetTransListener list) {
        owner = task;
        // The task is kept so that its transaction is read when run executes.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // The task creates this runnable only when the transaction is non-null, so a present
        // result is delivered.
        listener.onGetTransaction(owner.transaction);
    }
}
