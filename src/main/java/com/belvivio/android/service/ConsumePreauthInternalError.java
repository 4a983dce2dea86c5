package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

/**
 * Runnable to handle Internal error #4.
 */
final class ConsumePreauthInternalError implements Runnable {

    /**
     * The listener to notify.
     */
    private PMConsumePreauthListener listener;

    /**
     * The calling task.
     */
    private ConsumePreauthTask owner;

    /**
     * Storing the ConsumePreauthListener.
     *
     * @param task raising thread.
     * @param list the callback listener.
     */
    ConsumePreauthInternalError(
            final ConsumePreauthTask task,
            final PMConsumePreauthListener list) {
        // Only the listener is kept. The error raised in run does not depend on the task.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // A fresh INTERNAL error is built because the task ended without an error and also without
        // a preauthorization. #4 identifies this call.
        PMError error = new PMError(PMError.Type.INTERNAL, "Internal error #4");
        listener.onConsumePreauthFailed(error);
    }
}
