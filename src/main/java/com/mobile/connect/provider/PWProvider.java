package com.mobile.connect.provider;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.PWAccountFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;

/**
 * The interface to a payment provider, which defines a uniform interface for all providers. The main
 * function a provider provides is to execute a transaction, which is expressed by the method calls
 * defined below.
 */

public interface PWProvider {

    /**
     * Returns a PWPaymentParamsFactory which can be used to create a PWPaymentParams object for a transaction.
     *
     * @return the payment params factory
     */
    PWPaymentParamsFactory getPaymentParamsFactory();

    /**
     * Returns the PWAccountFactory of this provider.
     *
     * @return the account factory
     */
    PWAccountFactory getAccountFactory();

    /**
     * Returns the provider mode of the Provider
     *
     * @return the Provider mode
     */
	PWProviderMode getProviderMode();

    /**
     * Creates a debit transaction from the payment params. Calls a method back on the listener as for other transactions.
     *
     * @param paymentParams          The payment params to use to create the transaction
     * @param listener               The listener listening for a response. May be null.
     * @throws PWException
     */
    void createAndRegisterDebitTransaction(PWPaymentParams paymentParams, PWTransactionListener listener) throws PWException;

    /**
     * Creates a preauth transaction from the payment params . Calls a method back on the listener as for other transactions.
     *
     * @param paymentParams         The payment params to use to create the transaction
     * @param listener              The listener listening for a response. May be null.
     * @throws PWException
     */
    public void createAndRegisterPreauthorizationTransaction(PWPaymentParams paymentParams, PWTransactionListener listener) throws PWException;

    /**
     * Creates a obtain token transaction from the payment params.
     *
     * @param paymentParams         The payment params to use to create the transaction
     * @param listener              The listener listening for a response. May be null.
     * @throws PWException
     */
    public void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams, PWTransactionListener listener) throws PWException;

    /**
     * Perform the given transaction
     *
     * @param transaction           The transaction to execute
     * @param preauthorizeListener  The listener listening for a response. May be null.
     */
    void preauthorizeTransaction(PWTransaction transaction, PWTransactionListener preauthorizeListener) throws PWException;

    /**
     * Perform the given capture transaction. Calls a method back on the listener as for other transactions.
     *
     * @param transaction           The transaction to execute
     * @param captureListener       The listener listening for a response. May be null.
     * @throws PWException
     */    
    void captureTransaction(PWTransaction transaction, PWTransactionListener captureListener) throws PWException;    
                    
        
    /**
     * Perform the given transaction. A success or failure response is sent back on the main thread afterwards.
     *
     * @param transaction     The transaction to execute
     * @param debitListener   The listener listening for a response. May be null.
     * @param tokenListener   The listener listening for a token object. May be null.
     * @throws PWException
     */
    void obtainTokenTransaction(PWTransaction transaction, PWTransactionListener debitListener, PWTokenObtainedListener tokenListener) throws PWException;
    
    /**
     * Perform the given capture transaction for the given throwbleFingerPrint. ThrowbleFingerPrint is the corresponding uniqueId
     * of the previous preauth transaction.. Calls a method back on the listener as for other transactions.
     *
     * @param paymentParams         The payment params to use to create the transaction
     * @param throwbleFingerPrint   The identifier of the preauthorisation transaction to be captured
     * @param captureListener       The listener listening for a response. May be null.     
     * @throws PWException
     */   
    void createAndRegisterCaptureTransaction(PWPaymentParams paymentParams, String throwbleFingerPrint, PWTransactionListener captureListener) throws PWException;    
        
    /**
     * Perform the given transaction. A success or failure response is sent back on the main thread afterwards.
     *
     * @param transaction     The transaction to execute     
     * @param debitListener   The listener listening for a response. May be null.
     * @throws PWException
     */
    void debitTransaction(PWTransaction transaction, PWTransactionListener debitListener) throws PWException;            
         
    /**
     * Query the status of the existing transaction from the payment provider.
     *
     * @param uniqueId      The provider post id
     * @param statusListener    Status listener listening for a response. Cannot be null.
     * @throws PWException
     */
    void queryTransactionStatus(String uniqueId, PWTransactionStatusListener statusListener ) throws PWException;

}
