package com.mobile.connect.provider;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * The PWTransaction implementation.
 */
public class Transaction implements PWTransaction {

    private PWPaymentParams _paymentParams;

    /**
     * The provider that created the transaction.
     */
    private String _providerName;

    private PWTransactionState _state;

    private String _mobileIdentifier;
    private String _sessionIdentifier;
    private String _processorUniqueIdentifier;
    private String _processorShortIdentifier;
    private String _processorDate;

    /**
     * Every transaction starts as INITIALIZED_NOT_PROCESSED. Only setTransactionState moves it on.
     */
    private Transaction(PWPaymentParams paymentParams, String providerName, String mobileIdentifier) {
        _paymentParams = paymentParams;
        _providerName = providerName;
        // For a capture, the earlier transaction's token serves as the mobile identifier until
        // registration replaces it.
        _mobileIdentifier = mobileIdentifier;
        _state = PWTransactionState.INITIALIZED_NOT_PROCESSED;
    }

    /**
     * Creates a new, not yet processed transaction.
     *
     * @param paymentParams the payment parameters
     * @param providerName  the name of the creating provider
     * @param token         the identifier of the earlier transaction this one refers to, e.g. the
     *                      preauthorization to capture; it becomes the mobile identifier. Null for a
     *                      transaction of its own.
     * @return the transaction
     * @throws PWException if the payment params are null
     */
    public static Transaction createTransaction(PWPaymentParams paymentParams, String providerName, String token) throws PWException {
        // Only the payment params are checked. A null provider name or token is accepted.
        PWException.checkNotNull(paymentParams, PWError._getPaymentParamNotProvidedError());
        return new Transaction(paymentParams, providerName, token);
    }

    @Override
    public PWPaymentParams getPaymentParams() {
        return _paymentParams;
    }

    @Override
    public PWTransactionState getState() {
        return _state;
    }

    @Override
    public void setTransactionState(PWTransactionState state) {
        _state = state;
    }

    @Override
    public String getMobileIdentifier() {
        return _mobileIdentifier;
    }

    @Override
    public void setMobileIdentifier(String mobileIdentifier) {
        _mobileIdentifier = mobileIdentifier;
    }

    @Override
    public String getSessionIdentifier() {
        return _sessionIdentifier;
    }

    /**
     * This setter is not part of PWTransaction, so only code holding a Transaction can set the
     * session.
     */
    public void setSessionIdentifier(String sessionIdentifier) {
        _sessionIdentifier = sessionIdentifier;
    }

    @Override
    public String getProcessorUniqueIdentifier() {
        return _processorUniqueIdentifier;
    }

    @Override
    public void setProcessorUniqueIdentifier(String processorUniqueIdentifier) {
        _processorUniqueIdentifier = processorUniqueIdentifier;
    }

    /**
     * The short identifier and the processor date have no getter in this class; they are only
     * written.
     */
    @Override
    public void setProcessorShortIdentifier(String processorShortIdentifier) {
        _processorShortIdentifier = processorShortIdentifier;
    }

    @Override
    public void setProcessorDate(String processorDate) {
        _processorDate = processorDate;
    }
}
