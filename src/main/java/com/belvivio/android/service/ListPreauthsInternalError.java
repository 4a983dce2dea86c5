package com.belvivio.android.service;

import com.belvivio.android.listener.PMListPreauthsListener;

/**
 * Runnable to handle Internal error #9.
 */
final class ListPreauthsInternalError implements Runnable {

    /**
     * The listener to notify.
     */
    private PMListPreauthsListener listener;

    /**
     * The calling task.
     */
    private ListPreauthTask owner;

    /**
     * Storing the ListPreauthsListener.
     *
     * @param task raising thread.
     * @param list the callback listener.
     */
    ListPreauthsInternalError(
            final ListPreauthTask task,
            final PMListPreauthsListener list) {
        // Only the listener is kept. The error raised in run does not depend on the task.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // A fresh INTERNAL error is built because the task ended without an error and also without
        // a list. #9 identifies this listing call.
        PMError error = new PMError(PMError.Type.INTERNAL, "Internal error #9");
        listener.onListPreauthsFailed(error);
    }
}
