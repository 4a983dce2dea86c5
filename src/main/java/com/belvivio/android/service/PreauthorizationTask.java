package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMPreauthListener;
import com.belvivio.android.net.HttpClient;

import java.util.Map;

/**
 * Creates a preauthorization, from a payment token or from a payment method. The answer is
 * the transaction of the preauthorization.
 */
final class PreauthorizationTask extends ServiceTask {

    /**
     * Holds the response for later use.
     */
    Transaction transaction;

    /**
     * The payment token; null when a payment method is given instead.
     */
    private String paymentToken;

    /**
     * The payment method to generate the token from; null when a token is given.
     */
    private PMPaymentMethod method;

    /**
     * The amount, currency and description. execute fails without it, and it also goes to token
     * generation.
     */
    private PMPaymentParams params;

    /**
     * Sent as the "consumable" parameter.
     */
    private boolean transactionRunning;

    /**
     * Constructor for a payment with an existing token.
     *
     * @param ctx                current context.
     * @param paymentToken       the payment token.
     * @param params             the amount, currency and description.
     * @param transactionRunning sent as the consumable flag.
     */
    public PreauthorizationTask(final Context ctx, final String paymentToken, final PMPaymentParams params, final boolean transactionRunning) {
        super(ctx);
        this.paymentToken = paymentToken;
        this.params = params;
        this.transactionRunning = transactionRunning;
    }

    /**
     * Constructor for a payment with a payment method; the token is generated first.
     *
     * @param ctx                current context.
     * @param method             the payment method.
     * @param params             the amount, currency and description.
     * @param transactionRunning sent as the consumable flag.
     */
    public PreauthorizationTask(final Context ctx, final PMPaymentMethod method, final PMPaymentParams params, final boolean transactionRunning) {
        super(ctx);
        this.method = method;
        this.params = params;
        this.transactionRunning = transactionRunning;
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError if the arguments are invalid, the token generation or the request fails.
     */
    @Override
    protected final void execute() throws PMError {
        // Checked first, so a call without params fails before any token is generated at the
        // bridge.
        checkNotNull(params, "params");
        String token = paymentToken;
        // Each constructor sets only one of token and method, so a method always means a freshly
        // generated token.
        if (method != null) {
            // The token is generated with the key and mode stored by init.
            token = TokenRequest.requestToken(context, method, params);
        }
        // Catches a null or empty token given to the first constructor as well as an empty one
        // from generation.
        checkNotEmpty(token, "paymentToken");

        Map<String, String> data = ApiUrls.preauthorizationParams(token, transactionRunning);
        // Added after the token parameters, so a key present in both takes the value from params.
        data.putAll(params.toMap());
        // A throwing request leaves transaction unassigned, which is null on a fresh task.
        transaction =
                new HttpClient().requestObject(ApiUrls.preauthorizationsUrl(),
                        PMService.publicKey, PMService.deviceIdentifier,
                        data, HttpClient.Method.POST,
                        Transaction.class, true, true);
    }

    /**
     * Creates the runnable to inform the listener. An error gives onPreauthFailed; no error but no
     * result gives internal error #6. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMPreauthListener preauthListener = (PMPreauthListener) listener;
        final PMError failure;
        if (error != null) {
            failure = error;
        } else if (transaction == null) {
            failure = new PMError(PMError.Type.INTERNAL, "Internal error #6");
        } else {
            failure = null;
        }
        // Captured now, so the runnable reports this outcome even if the task runs again.
        final Transaction result = transaction;
        return new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    preauthListener.onPreauthFailed(failure);
                } else {
                    preauthListener.onPreauth(result);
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
