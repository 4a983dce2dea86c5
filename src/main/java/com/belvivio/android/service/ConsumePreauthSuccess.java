package com.belvivio.android.service;

import com.belvivio.android.listener.PMConsumePreauthListener;

/**
 * Runnable to handle Success.
 */
final class ConsumePreauthSuccess implements Runnable {

    /**
     * The listener to notify.
     */
    private PMConsumePreauthListener listener;

    /**
     * Stores the owning task.
     */
    private ConsumePreauthTask owner;

    /**
     * Storing the ConsumePreauthListener.
     *
     * @param task the calling thread
     * @param list the registered listener
     */
    ConsumePreauthSuccess(
            final ConsumePreauthTask task,
            final PMConsumePreauthListener list) {
        owner = task;
        // The task is kept so that its preauthorization is read when run executes.
        listener = list;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {

        // The task creates this runnable only when the preauthorization is non-null.
        listener.onConsumePreauth(owner.preauthorization);
    }
}
