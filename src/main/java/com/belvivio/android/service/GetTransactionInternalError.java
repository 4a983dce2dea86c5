package com.belvivio.android.service;

import com.belvivio.android.listener.PMGetTransListener;

/**
 * Runnable to handle Internal error #12.
 */
final class GetTransactionInternalError implements Runnable {

    /**
     * The listener to notify.
     */
    private PMGetTransListener listener;

    /**
     * The calling task.
     */
    private GetTransTask owner;

    /**
     * Storing the GetTransListener.
     *
     * @param task raising thread.
     * @param list the callback listener.
     */
    GetTransactionInternalError(
            final GetTransTask task,
            final PMGetTransListener list) {
        // Only the listener is kept. The error raised in run does not depend on the task.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // A fresh INTERNAL error is built because the task ended without an error and also without
        // a transaction. #12 identifies this call.
        PMError error = new PMError(PMError.Type.INTERNAL, "Internal error #12");
        listener.onGetTransactionFailed(error);
    }
}
