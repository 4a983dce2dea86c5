/*
 * Contract a client sees after binding to the payment service: set up the provider, register
 * listeners, then create, run and query transactions. Methods that need a provider declare
 * exceptions for the case where none has been initialised. Results of the transaction calls are
 * delivered to the registered listeners, not returned.
 */
package com.mobile.connect.service;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.PWAccountFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.provider.PWTransaction;

public interface PWProviderBinder {

    /**
     * Must be called before the other provider methods; calling it again replaces the provider.
     */
    void initializeProvider(PWConnect.PWProviderMode mode, String profileToken, String paymentMethodToken) throws PWException;

    void addTransactionListener(PWTransactionListener listener);

    void removeTransactionListener(PWTransactionListener listener);

    void addTransactionStatusListener(PWTransactionStatusListener listener);

    void removeTransactionStatusListener(PWTransactionStatusListener listener);

    void addTokenObtainedListener(PWTokenObtainedListener listener);

    void removeTokenObtainedListener(PWTokenObtainedListener listener);

    /**
     * Throws if initializeProvider has not yet succeeded; the two factory getters below do the
     * same.
     */
    PWConnect.PWProviderMode getProviderMode() throws PWProviderNotInitializedException;

    PWPaymentParamsFactory getPaymentParamsFactory() throws PWProviderNotInitializedException;

    PWAccountFactory getAccountFactory() throws PWProviderNotInitializedException;

    void createAndRegisterDebitTransaction(PWPaymentParams paymentParams) throws PWException;

    void createAndRegisterPreauthorizationTransaction(PWPaymentParams paymentParams) throws PWException;

    /**
     * The identifier names the earlier transaction that the capture refers to.
     */
    void createAndRegisterCaptureTransaction(PWPaymentParams paymentParams, String identifier) throws PWException;

    void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams) throws PWException;

    void debitTransaction(PWTransaction transaction) throws PWException;

    void preauthorizeTransaction(PWTransaction transaction) throws PWException;

    void captureTransaction(PWTransaction transaction) throws PWException;

    /**
     * The outcome reaches token listeners as well as transaction listeners.
     */
    void obtainToken(PWTransaction transaction) throws PWException;

    /**
     * The result arrives through a status listener callback.
     */
    void checkTransactionStatus(String mobileIdentifier) throws PWException;
}
