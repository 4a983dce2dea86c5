package com.mobile.connect.provider;

import android.content.Context;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;

/**
 * Abstract provider class implementing the PWProvider interface
 * <p/>
 *
 * @see PWProvider
 */
public abstract class Provider implements PWProvider {

    /**
     * The context object
     */
    private Context _context;

    /**
     * The mode of the provider
     */
    private PWProviderMode _providerMode;

    /**
     * The name of the provider needed for creation of a transaction
     */
    protected String _providerName;

    /**
     * Constructor of the provider. Takes the context, the provider mode and the name of the provider as parameters
     *
     * @param context      The context
     * @param providerMode The mode of the provider
     * @param providerName The name of the provider
     */
    public Provider(Context context, PWProviderMode providerMode, String providerName) {

        // The values are stored unchecked; null context, mode or name are accepted here.
        _providerMode = providerMode;
        _context = context;
        _providerName = providerName;
    }

    /**
     * Get the context on demand
     *
     * @return Type Context
     */
    protected Context getContext() {

        return _context;
    }

    /**
     * Returns the provider mode of the Provider
     *
     * @return the Provider mode
     */
    @Override
    public PWProviderMode getProviderMode() {

        return _providerMode;
    }

    /**
     * Returns a PWPaymentParamsFactory which can be used to create a PWPaymentParams object for a transaction.
     *
     * @return the payment params factory
     */
    @Override
    public PWPaymentParamsFactory getPaymentParamsFactory() {

        // This base class has no factory and returns null; subclasses that need one must override
        // it.
        return null;
    }

    /**
     * Creates a new Transaction. The transaction is a NOT tokenized transaction per default
     *
     * @param paymentParams the payment parameters
     * @return a Transaction
     * @throws PWException
     */
    protected Transaction createTransaction(PWPaymentParams paymentParams) throws PWException {

        // A null token marks the transaction as not tokenized.
        return Transaction.createTransaction(paymentParams, _providerName, null);
    }

    /**
     * Creates a new Transaction. The transaction is a tokenized transaction
     *
     * @param paymentParams the payment parameters
     * @param token the token to use
     * @return a Transaction
     * @throws PWException
     */
    protected Transaction createTransaction(PWPaymentParams paymentParams, String token) throws PWException {

        // The provider name set in the constructor is passed with every transaction created.
        return Transaction.createTransaction(paymentParams, _providerName, token);
    }
}
