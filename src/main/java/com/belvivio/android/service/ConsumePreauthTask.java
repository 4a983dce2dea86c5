package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMConsumePreauthListener;
import com.belvivio.android.net.HttpClient;

/**
 * Consumes a given preauthorization.
 */
final class ConsumePreauthTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Preauthorization preauthorization;

    /**
     * this has to be set before the task starts.
     * It's the id of the to be consumed preauthorization
     */
    private String preauthorizationId;

    /**
     * Constructor.
     *
     * @param ctx  current context.
     * @param preId  the id of the preauthorization.
     */
    public ConsumePreauthTask(final Context ctx, final String preId) {
        super(ctx);
        // The id is not checked here. A null or empty id is only rejected when execute runs.
        this.preauthorizationId = preId;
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

        // TextUtils.isEmpty covers both null and the empty string. Either one fails with
        // WRONG_PARAMS before any request is sent.
        if(TextUtils.isEmpty(preauthorizationId)){
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid preauthorizationId");
        }

        // The id sits between two path parts. For example, id abc requests
        // .../preauthorizations/abc/consume. The key and device id are read from PMService at run
        // time.
        preauthorization =
                new HttpClient().requestObject("https://mobile.belvivio.com/preauthorizations/"
                        + preauthorizationId + "/consume",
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
        // There are three outcomes. An error gives Failure. No error but no preauthorization gives
        // internal error #4. Otherwise Success. The cast throws for any other listener type.
        if (error == null) {
            if (preauthorization == null) {
                return new ConsumePreauthInternalError(this, (PMConsumePreauthListener) listener);
            } else {
                return new ConsumePreauthSuccess(this, (PMConsumePreauthListener) listener);
            }
        }
        return new ConsumePreauthFailure(this, (PMConsumePreauthListener) listener);
    }

    /**
     * Creates the runnable to inform the given listener.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    private Runnable createRunnable(final PMConsumePreauthListener listener) {
        // Same decision for a listener that is already typed. Keep both overloads in step.
        if (error == null) {
            if (preauthorization == null) {
                return new ConsumePreauthInternalError(this, listener);
            } else {
                return new ConsumePreauthSuccess(this, listener);
            }
        }
        return new ConsumePreauthFailure(this, listener);
    }

    /**
     * Whether this task is ready to execute.
     *
     * @return always true.
     */
    @Override
    protected final boolean isReady() {
        // The id is checked inside execute, not here, so readiness is unconditional.
        return true;
    }

}
