package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMGetTransListener;
import com.belvivio.android.net.HttpClient;

/**
 * Returns a transaction object for the given transactionId.
 */
final class GetTransTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Transaction transaction;

    /**
     * this has to be set before the task starts.
     * It's the id of the to be retrieved transaction
     */
    private String transactionId;

    /**
     * Constructor.
     *
     * @param ctx  current context.
     * @param tId  the id of the transaction.
     */
    public GetTransTask(final Context ctx, final String tId) {
        super(ctx);
        // The id is not checked here. A null or empty id is only rejected when execute runs.
        this.transactionId = tId;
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
        if(TextUtils.isEmpty(transactionId)){
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid transactionId");
        }

        // The id becomes the last path segment. For example, id abc requests .../transactions/abc.
        // The key and device id are read from PMService at run time.
        transaction =
                new HttpClient().requestObject("https://mobile.belvivio.com/transactions/"
                        + transactionId,
                        PMService.publicKey, PMService.deviceIdentifier,
                        null, HttpClient.Method.GET,
                        Transaction.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        // There are three outcomes. An error gives Failure. No error but no transaction gives
        // internal error #12. Otherwise Success. The cast throws for any other listener type.
        if (error == null) {
            if (transaction == null) {
                return new GetTransactionInternalError(this, (PMGetTransListener) listener);
            } else {
                return new GetTransactionSuccess(this, (PMGetTransListener) listener);
            }
        }
        return new GetTransactionFailure(this, (PMGetTransListener) listener);
    }

    /**
     * Creates the runnable to inform the given listener.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    private Runnable createRunnable(final PMGetTransListener listener) {
        // Same decision for a listener that is already typed. Keep both overloads in step.
        if (error == null) {
            if (transaction == null) {
                return new GetTransactionInternalError(this, listener);
            } else {
                return new GetTransactionSuccess(this, listener);
            }
        }
        return new GetTransactionFailure(this, listener);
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
