package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.Transaction;
import com.mobile.connect.provider.TransactionStatus;
import com.mobile.connect.provider.async.model.QueryStatusReponse;
import com.mobile.connect.provider.async.model.SessionJsonResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helper class that receives HTTP responses and triggers their
 * evaluation and datatype conversion.
 */
public class AsyncResponses {

	/**
	 * Evaluates a registration response and configures the given
	 * <code>transaction</code> according to the values received.
	 * If something goes wrong here, an appropriate <code>PWException</code>
	 * can be thrown!
	 * @param response The response to evaluate
	 * @param transaction The transaction whose registration took place and
	 * thus its ids are to be set
	 * @param validator A validator reflecting the transaction state. If
	 * the response in itself is illegal or if the transaction is found to
	 * be illegal because of the internal <code>transaction</code> state,
	 * the transaction state is set to
	 * {@link TransactionStateValidator#getErrorState()}.
	 */
	@SneakyThrows
	public static void evalRegistrationResponse(final HttpResponse response, final Transaction transaction, final TransactionStateValidator validator) {
		
		// First check the status line
		if (response.getStatusLine().getStatusCode() != 201) {
			// Registration must answer 201 Created; any other status, even another 2xx, counts as
			// a failure.
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		// Next check the entity
		final HttpEntity entity = response.getEntity();
		// Every failure path marks the transaction as failed before throwing, so callers always
		// find the error state after an exception.
		if (entity == null) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		String entityS = "";
		try {
			entityS = EntityUtils.toString(entity);
		} catch (final IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		// The response must carry both a mobile and a session identifier. Blank or whitespace-only
		// values are rejected just like missing ones.
		final SessionJsonResponse sessionResponse = SessionJsonResponse.parseJson(entityS);
		
		// Mobile identifier
		if (sessionResponse.getMobileIdentifier() == null || sessionResponse.getMobileIdentifier().trim().length() == 0) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		// Session identifier
		if (sessionResponse.getSessionIdentifier() == null || sessionResponse.getSessionIdentifier().trim().length() == 0) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseRegistering());
		}
		
		// Everything seems correct, thus set the transaction values
		transaction.setMobileIdentifier(sessionResponse.getMobileIdentifier());
		// Both identifiers are stored only after both checks pass, so a rejected response never
		// leaves the transaction half updated.
		transaction.setSessionIdentifier(sessionResponse.getSessionIdentifier());
		
	}
	
	/**
	 * Evaluates an execute response and configures the given
	 * <code>transaction</code> according to the values received.
	 * If something goes wrong here, an appropriate <code>PWException</code>
	 * can be thrown!
	 * @param response The response to evaluate
	 * @param transaction The transaction in question
	 * @param validator A validator reflecting the transaction state. If
	 * the response in itself is illegal or if the transaction is found to
	 * be illegal because of the internal <code>transaction</code> state,
	 * the transaction state is set to
	 * {@link TransactionStateValidator#getErrorState()}.
	 */
	@SneakyThrows
	public static void evalExecuteResponse(final HttpResponse response, final PWTransaction transaction, final TransactionStateValidator validator) {
		
		// Regular expressions for the HTML response body
		final Pattern httpStandardPattern = Pattern.compile("https://api.paygateway.example/transactions/async/(\\w+)/result/(\\w+)\\?processorReturnCode=(.+)&processorUniqueIdentifier=(.+)&processorShortIdentifier=(.+)&processorTimestamp=(.+)&processorCustomIdentifier=(.*)&processorReturnMessage=(.*)");
		// The redirect target is taken from a JavaScript location assignment, or else from a meta
		// refresh URL; the first match wins.
		final Pattern jsPattern = Pattern.compile(".*document\\.location\\.href=\"(.*?)\".*");
		final Pattern metaPattern = Pattern.compile(".*URL=(.*?)\".*");
		
		// First check the status line
		if (response.getStatusLine().getStatusCode() != 200) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		
		// Next check the entity
		final HttpEntity entity = response.getEntity();
		if (entity == null) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		String entityS = "";
		try {
			entityS = EntityUtils.toString(entity);
		} catch (final IOException e) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		
		// Special path for POST-Validation
		if (Pattern.compile(".*POST\\.VALIDATION.*").matcher(entityS).matches()) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		
		// Now check if an URL can be detected in the response
		String destinationUrl = null;
		final Matcher jsMatcher = jsPattern.matcher(entityS);
		final Matcher metaMatcher = metaPattern.matcher(entityS);
		if (jsMatcher.find()) {
			
			destinationUrl = jsMatcher.group(1);
			
		} else if (metaMatcher.find()){
			
			destinationUrl = metaMatcher.group(1);
			
		} else {
			
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
			
		}
		
		String returnCode = null;
		String returnMessage = null;
		String status = null;
		
		// Check if the return code already fails
		if (destinationUrl.equalsIgnoreCase("https://api.paygateway.example/transactions/async/transactionnotfound/result/failure/?")) {
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
		}
		
		// Second RegEx (Standard)
		final Matcher standardMatcher = httpStandardPattern.matcher(destinationUrl);
		// The groups are, in order: mobile identifier, status, return code, unique identifier,
		// short identifier, timestamp, custom identifier and return message.
		if (standardMatcher.find()) {
			
			// MobileIdentifier
			transaction.setMobileIdentifier(standardMatcher.group(1));
			
			// Status
			status = standardMatcher.group(2);
			
			// Return code
			returnCode = standardMatcher.group(3);
			
			// ProcessorUniqueIdentifier
			transaction.setProcessorUniqueIdentifier(standardMatcher.group(4));
			
			// ProcessorShortIdentifier
			transaction.setProcessorShortIdentifier(standardMatcher.group(5));
			
			// ProcessorDate
			transaction.setProcessorDate(standardMatcher.group(6).replace("+", " ").replace("%3A", ":"));
			
			// ProcessorCustomIdentifier
			final String customIdentifier = standardMatcher.group(7);
			transaction.getPaymentParams().setCustomIdentifier(customIdentifier);
			
			// Return message - is URL-encoded
			try {
				// A message that cannot be decoded becomes empty instead of failing the execution.
				// The bytes are read with the platform default charset.
				returnMessage = new String(URLCodec.decodeUrl(standardMatcher.group(8).getBytes()));
			} catch (final DecoderException e) {
				returnMessage = "";
			}
			
		} else {
			
			// The destination URL does not have the expected result format
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getConnectionIllegalResponseExecuting());
			
		}
		
		// Check return code
		if (status.equals("success")) {
			
			// Here we're good
			return;
			
		} else {
			
			// It's not good
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._processorError(returnCode, returnMessage));
			
		}
		
	}

	/**
	 * Evaluates a query status response and configures the given
	 * <code>status</code> according to the values received.
	 * If something goes wrong here, an appropriate <code>PWException</code>
	 * can be thrown!
	 * @param response The response to evaluate
	 * @param status The status object that is to be configured according
	 * to the received response.
	 */
	@SneakyThrows
	public static void evalQueryStatusResponse(final HttpResponse response, final TransactionStatus status) {
		
		// First check the status line
		if (response.getStatusLine().getStatusCode() != 200) {
			// Status queries leave the transaction state unchanged on failure, because they
			// receive no transaction or validator.
			throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
		}
		
		// Next check the entity
		final HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
		}
		String entityS = "";
		try {
			entityS = EntityUtils.toString(entity);
		} catch (final IOException ex) {
			throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
		}
		
		final QueryStatusReponse queryResponse = QueryStatusReponse.parseJson(entityS);
		
		// Mobile identifier
		if (queryResponse.getMobileIdentifier() == null || queryResponse.getMobileIdentifier().trim().length() == 0) {
			throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
		}
		
		status.setMobileIdentifier(queryResponse.getMobileIdentifier());
		// The transaction state is copied unchecked; only the mobile identifier is checked for
		// being blank.
		status.setTransactionState(queryResponse.getTransactionState());
		
		
	}
	
}
