package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.listener.PMGetPreauthListener;
import com.belvivio.android.net.HttpClient;

/**
 * Returns a preauthorization object for the given preauthorization id.
 */
final class GetPreauthTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Preauthorization preauthorization;

    /**
     * The id of the object to request.
     */
    private String preauthorizationId;

    /**
     * Constructor.
     *
     * @param ctx  current context.
     * @param id   the id of the object; it is checked when execute runs.
     */
    public GetPreauthTask(final Context ctx, final String id) {
        super(ctx);
        this.preauthorizationId = id;
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError if the id is empty or the request fails.
     */
    @Override
    protected final void execute() throws PMError {
        // TextUtils.isEmpty treats null and "" the same, so both fail here before any request is
        // made.
        if (TextUtils.isEmpty(preauthorizationId)) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid preauthorizationId");
        }

        // Uses the key and device id held in PMService when the task runs, so they must already be
        // set. This is a GET with no body.
        preauthorization =
                new HttpClient().requestObject(ApiUrls.preauthorizationUrl(preauthorizationId),
                        PMService.publicKey, PMService.deviceIdentifier,
                        null, HttpClient.Method.GET,
                        Preauthorization.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener. An error gives onGetPreauthFailed; no error but no
     * result gives internal error #8. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMGetPreauthListener preauthListener = (PMGetPreauthListener) listener;
        // The outcome is fixed here, when the runnable is built, not when it runs.
        final PMError failure;
        if (error != null) {
            failure = error;
        } else if (preauthorization == null) {
            // An error takes precedence. This internal error is used only when there is no error
            // and no preauthorization.
            failure = new PMError(PMError.Type.INTERNAL, "Internal error #8");
        } else {
            failure = null;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final Preauthorization result = preauthorization;
        return new Runnable() {
            @Override
            public void run() {
                // Each runnable calls exactly one listener method.
                if (failure != null) {
                    preauthListener.onGetPreauthFailed(failure);
                } else {
                    preauthListener.onGetPreauth(result);
                }
            }
        };
    }

    /**
     * Whether this task is ready to execute.
     *
     * @return always true, the task needs the key and device id stored by init.
     */
    @Override
    protected final boolean isReady() {
        return true;
    }

}
