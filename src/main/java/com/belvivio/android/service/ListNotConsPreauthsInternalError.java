package com.belvivio.android.service;

import com.belvivio.android.listener.PMListNotConsPreauthsListener;

/**
 * Runnable to handle Internal error #7.
 */
final class ListNotConsPreauthsInternalError implements Runnable {

    /**
     * The listener to notify.
     */
    private PMListNotConsPreauthsListener listener;

    /**
     * The calling task.
     */
    private NotConsumedPreauthTask owner;

    /**
     * Storing the ListNotConsPreauthsListener.
     *
     * @param task raising thread.
     * @param list the callback listener.
     */
    ListNotConsPreauthsInternalError(
            final NotConsumedPreauthTask task,
            final PMListNotConsPreauthsListener list) {
        // Only the listener is kept. The error raised in run does not depend on the task.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // A fresh INTERNAL error is built because the task ended without an error and also without
        // a list. #7 identifies this listing call.
        PMError error = new PMError(PMError.Type.INTERNAL, "Internal error #7");
        listener.onListNotConsPreauthsFailed(error);
    }
}
