package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMListPreauthsListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;

/**
 * Returns a list of all preauthorizations.
 */
final class ListPreauthTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Collection<Preauthorization> preauthorizations;

    /**
     * Constructor.
     *
     * @param ctx current context.
     */
    public ListPreauthTask(final Context ctx) {
        super(ctx);
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError
     *          error
     *          if an error occurs.
     */
    @Override
    protected final void execute() throws PMError {
        // The public key and device identifier are read from PMService when the task runs. No body
        // is sent. If this throws, preauthorizations stays null.
        preauthorizations =
                new HttpClient().requestList("https://mobile.belvivio.com/preauthorizations",
                        PMService.publicKey, PMService.deviceIdentifier,
                        null, HttpClient.Method.GET,
                        Preauthorization.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        // There are three outcomes. An error gives Failure. No error but no list gives internal
        // error #9. Otherwise Success. The cast throws for any other listener type.
        if (error == null) {
            if (preauthorizations == null) {
                return new ListPreauthsInternalError(this, (PMListPreauthsListener) listener);
            } else {
                return new ListPreauthsSuccess(this, (PMListPreauthsListener) listener);
            }
        }
        return new ListPreauthsFailure(this, (PMListPreauthsListener) listener);
    }

    /**
     * Creates the runnable to inform the given listener.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    private Runnable createRunnable(final PMListPreauthsListener listener) {
        // Same decision for a listener that is already typed. Keep both overloads in step.
        if (error == null) {
            if (preauthorizations == null) {
                return new ListPreauthsInternalError(this, listener);
            } else {
                return new ListPreauthsSuccess(this, listener);
            }
        }
        return new ListPreauthsFailure(this, listener);
    }

    /**
     * Whether this task is ready to execute.
     *
     * @return always true.
     */
    @Override
    protected final boolean isReady() {
        // The task needs no input, so it can always run.
        return true;
    }

}
