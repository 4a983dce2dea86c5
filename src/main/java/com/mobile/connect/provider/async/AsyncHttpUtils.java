/*
 * Wraps HttpClient.execute for three gateway calls (registration, execution and status query) and
 * maps their failures to PWExceptions. SSLException is caught before IOException because it is a
 * subclass of it: in the other order the SSL branch would be unreachable and would not compile.
 * Only registration and execution touch the transaction, setting the validator's error state
 * before throwing.
 */
package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.provider.PWTransaction;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * Sends the gateway requests and turns connection failures into the PWError of the step that
 * failed. A failed registration or execution leaves the transaction in the validator's error
 * state.
 */
public class AsyncHttpUtils {

	public static HttpResponse executeRegistration(final HttpClient client, final HttpHost host, final HttpRequest request, final PWTransaction transaction, final TransactionStateValidator validator) throws PWException {
		try {
			return client.execute(host, request);
		} catch (final SSLException e) {
			// The state is set before the throw, so a caller that catches the PWException already
			// sees the transaction marked as failed.
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getSecuritySSLValidation());
		} catch (final IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionLostRegistraton());
		}
	}

	public static HttpResponse executeTransaction(final HttpClient client, final HttpHost host, final HttpRequest request, final PWTransaction transaction, final TransactionStateValidator validator) throws PWException {
		try {
			return client.execute(host, request);
		} catch (final SSLException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getSecuritySSLValidation());
		} catch (final IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionLostExecuting());
		}
	}

	/**
	 * Takes no transaction or validator: a failed status query reports its error without changing
	 * any state.
	 */
	public static HttpResponse executeQueryStatus(final HttpClient client, final HttpHost host, final HttpRequest request) throws PWException {
		try {
			return client.execute(host, request);
		} catch (final SSLException e) {
			throw new PWException(PWError._getSecuritySSLValidation());
		} catch (final IOException e) {
			throw new PWException(PWError._getConnectionLostQueryingStatus());
		}
	}
}
