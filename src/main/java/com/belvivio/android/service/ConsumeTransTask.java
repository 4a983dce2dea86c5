package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMConsumeTransListener;
import com.belvivio.android.net.HttpClient;

/**
 * Consumes the transaction with the given transaction id.
 */
final class ConsumeTransTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Transaction transaction;

    /**
     * The id of the object to request.
     */
    private String transactionId;

    /**
     * Constructor.
     *
     * @param ctx  current context.
     * @param id   the id of the object; it is checked when execute runs.
     */
    public ConsumeTransTask(final Context ctx, final String id) {
        super(ctx);
        this.transactionId = id;
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError if the id is empty or the request fails.
     */
    @Override
    protected final void execute() throws PMError {
        // TextUtils.isEmpty treats null and "" the same, so both give WRONG_PARAMS before any
        // request is made.
        if (TextUtils.isEmpty(transactionId)) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid transactionId");
        }

        // Reads PMService.publicKey and deviceIdentifier when the task runs, so both must already
        // be set. This is a GET with no body.
        transaction =
                new HttpClient().requestObject(ApiUrls.consumeTransactionUrl(transactionId),
                        PMService.publicKey, PMService.deviceIdentifier,
                        null, HttpClient.Method.GET,
                        Transaction.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener. An error gives onConsumeTransactionFailed; no error but no
     * result gives internal error #10. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMConsumeTransListener consumeListener = (PMConsumeTransListener) listener;
        // The outcome is fixed when the runnable is created. Later changes to error or transaction
        // do not reach the listener.
        final PMError failure;
        if (error != null) {
            failure = error;
        } else if (transaction == null) {
            // An error takes precedence. This internal error is used only when there is neither an
            // error nor a transaction.
            failure = new PMError(PMError.Type.INTERNAL, "Internal error #10");
        } else {
            failure = null;
        }
        // Captured in a final local for the anonymous Runnable.
        final Transaction result = transaction;
        return new Runnable() {
            @Override
            public void run() {
                // Each runnable calls exactly one listener method.
                if (failure != null) {
                    consumeListener.onConsumeTransactionFailed(failure);
                } else {
                    consumeListener.onConsumeTransaction(result);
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
