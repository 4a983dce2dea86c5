package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

/**
 * Runnable to handle errors.
 */
final class ConsumePreauthFailure implements Runnable {
    /**
     * The listener to notify.
     */
    private PMConsumePreauthListener listener;

    /**
     * Stores the owning task.
     */
    private ConsumePreauthTask owner;

    /**
     * Stores the ConsumePreauthListener.
     * @param task the calling thread
     * @param list the registered listener
     */
    ConsumePreauthFailure(
            final ConsumePreauthTask task,
            final PMConsumePreauthListener list) {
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
        listener.onConsumePreauthFailed(owner.error);
    }
}
