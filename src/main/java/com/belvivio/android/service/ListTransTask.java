package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMListTransListener;
import com.belvivio.android.net.HttpClient;

import java.util.Collection;

/**
 * Lists all transactions.
 */
final class ListTransTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Collection<Transaction> transactions;

    /**
     * Constructor.
     *
     * @param ctx current context.
     */
    public ListTransTask(final Context ctx) {
        super(ctx);
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError if the request fails.
     */
    @Override
    protected final void execute() throws PMError {
        // When requestList throws, transactions is not assigned, so on a fresh task it stays null.
        transactions =
                new HttpClient().requestList(ApiUrls.transactionsUrl(),
                        PMService.publicKey, PMService.deviceIdentifier,
                        null, HttpClient.Method.GET,
                        Transaction.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener. An error gives onListTransactionsFailed; no error but no
     * result gives internal error #11. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMListTransListener listListener = (PMListTransListener) listener;
        final PMError failure;
        // The error is checked first, so a list left from an earlier run is never reported
        // alongside a failure.
        if (error != null) {
            failure = error;
        } else if (transactions == null) {
            failure = new PMError(PMError.Type.INTERNAL, "Internal error #11");
        } else {
            failure = null;
        }
        // The outcome is fixed into finals now, so a later run of the task does not change what
        // this runnable reports.
        final Collection<Transaction> result = transactions;
        return new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listListener.onListTransactionsFailed(failure);
                } else {
                    listListener.onListTransactions(result);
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
