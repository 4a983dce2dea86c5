package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

/**
 * Runnable to handle Success.
 */
final class ListPreauthsSuccess implements Runnable {

    /**
     * The listener to notify.
     */
    private PMListPreauthsListener listener;

    /**
     * Stores the owning task.
     */
    private ListPreauthTask owner;

    /**
     * Storing the ListPreauthsListener.
     *
     * @param task the calling thread
     * @param list the registered listener
     */
    ListPreauthsSuccess(
            final ListPreauthTask task,
            final PMListPreauthsListener list) {
        owner = task;
        // The task is kept so that its list is read when run executes.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // The task picks this runnable only for a non-null list. The list may still be empty.
        listener.onListPreauths(owner.preauthorizations);
    }
}
