package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle Success.
 */
final class ListNotConsPreauthsSuccess implements Runnable {

    /**
     * The listener to notify.
     */
    private PMListNotConsPreauthsListener listener;

    /**
     * Stores the owning task.
     */
    private NotConsumedPreauthTask owner;

    /**
     * Storing the ListNotConsPreauthsListener.
     *
     * @param task the calling thread
     * @param list the registered listener
     */
    ListNotConsPreauthsSuccess(
            final NotConsumedPreauthTask task,
            final PMListNotConsPreauthsListener list) {
        owner = task;
        // The task is kept so that its list is read when run executes, not at construction.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // The task picks this runnable only for a non-null list. The list may still be empty.
        listener.onListNotConsPreauths(owner.preauthorizations);
    }
}
