/*
 * Binder handed to clients of the payment service, implementing the client contract by delegating
 * to that service. Listener calls go straight to the service's sets. Provider calls first check
 * that a provider exists and then call it with the service as callback target. The service fans
 * those callbacks out to the listeners.
 */
package com.mobile.connect.service;

import android.os.Binder;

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

public class ProviderBinder extends Binder implements PWProviderBinder {

    /**
     * The service whose provider and listener sets this binder uses; set once in the constructor.
     */
    private PWConnectService _service;

    public ProviderBinder(PWConnectService service) {
        _service = service;
    }

    /**
     * Throws a PWProviderNotInitializedException, a kind of PWException, when no provider has been
     * set yet.
     */
    private void checkProvider() throws PWProviderNotInitializedException {
        if (_service.getProvider() == null) {
            throw new PWProviderNotInitializedException();
        }
    }

    @Override
    public void initializeProvider(PWConnect.PWProviderMode mode, String profileToken, String paymentMethodToken) throws PWException {
        _service.initializeProviderWithProfileToken(mode, profileToken, paymentMethodToken);
    }

    @Override
    public void addTransactionListener(PWTransactionListener listener) {
        _service.addTransactionListener(listener);
    }

    @Override
    public void removeTransactionListener(PWTransactionListener listener) {
        _service.removeTransactionListener(listener);
    }

    @Override
    public void addTransactionStatusListener(PWTransactionStatusListener listener) {
        _service.addTransactionStatusListener(listener);
    }

    @Override
    public void removeTransactionStatusListener(PWTransactionStatusListener listener) {
        _service.removeTransactionStatusListener(listener);
    }

    @Override
    public void addTokenObtainedListener(PWTokenObtainedListener listener) {
        _service.addTokenObtainedListener(listener);
    }

    @Override
    public void removeTokenObtainedListener(PWTokenObtainedListener listener) {
        _service.removeTokenObtainedListener(listener);
    }

    @Override
    public PWConnect.PWProviderMode getProviderMode() throws PWProviderNotInitializedException {
        checkProvider();

        return _service.getProvider().getProviderMode();
    }

    @Override
    public PWPaymentParamsFactory getPaymentParamsFactory() throws PWProviderNotInitializedException {
        checkProvider();

        return _service.getProvider().getPaymentParamsFactory();
    }

    @Override
    public PWAccountFactory getAccountFactory() throws PWProviderNotInitializedException {
        checkProvider();

        return _service.getProvider().getAccountFactory();
    }

    @Override
    public void createAndRegisterDebitTransaction(PWPaymentParams paymentParams) throws PWException {
        checkProvider();

        // The service is passed as the listener, so the result comes back to it and then to every
        // registered transaction listener.
        _service.getProvider().createAndRegisterDebitTransaction(paymentParams, _service);
    }

    @Override
    public void createAndRegisterPreauthorizationTransaction(PWPaymentParams paymentParams) throws PWException {
        checkProvider();

        _service.getProvider().createAndRegisterPreauthorizationTransaction(paymentParams, _service);
    }

    @Override
    public void createAndRegisterCaptureTransaction(PWPaymentParams paymentParams, String stringId) throws PWException {
        checkProvider();

        // The identifier is passed to the provider unchanged, without any length or format check
        // here.
        _service.getProvider().createAndRegisterCaptureTransaction(paymentParams, stringId, _service);
    }

    @Override
    public void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams) throws PWException {
        checkProvider();

        _service.getProvider().createAndRegisterObtainTokenTransaction(paymentParams, _service);
    }

    @Override
    public void debitTransaction(PWTransaction transaction) throws PWException {
        checkProvider();

        // The transaction should come from a matching create-and-register call.
        _service.getProvider().debitTransaction(transaction, _service);
    }

    @Override
    public void preauthorizeTransaction(PWTransaction transaction) throws PWException {
        checkProvider();

        _service.getProvider().preauthorizeTransaction(transaction, _service);
    }

    @Override
    public void captureTransaction(PWTransaction transaction) throws PWException {
        checkProvider();

        _service.getProvider().captureTransaction(transaction, _service);
    }

    @Override
    public void obtainToken(PWTransaction transaction) throws PWException {
        checkProvider();

        // The service is passed for both listener parameters, since it implements the transaction
        // and token listener interfaces.
        _service.getProvider().obtainTokenTransaction(transaction, _service, _service);
    }

    @Override
    public void checkTransactionStatus(String mobileIdentifier) throws PWException {
        checkProvider();

        // The outcome reaches the status listeners through the service.
        _service.getProvider().queryTransactionStatus(mobileIdentifier, _service);
    }
}
