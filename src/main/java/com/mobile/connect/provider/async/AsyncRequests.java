package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentScheme;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.debit.DebitCardParams;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.payment.token.TokenParams;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.TokenType;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Helper class that receives the Transaction and converts it to valid
 * Async-related Requests.
 */
public class AsyncRequests {
	
	/** The URL for registering a transaction towards the gateway */
	private static final String sessionNewUrl = "/transactions";
	
	/** The URL for an already registered transaction on the gateway */
	private static final String sessionExistUrl = "/transactions/{mobileIdentifier}";
	
	/** The URL for issueing the actual payment request towards the gateway */
	private static final String executeUrl = "/frontend/ExecutePayment;jsessionid={sessionIdentifier}";
	
	/** The URL for querying the status of the transaction's session */
	private static final String statusUrl = "/transactions/{mobileIdentifier}/successful/last";
	
	/**
	 * Creates a valid {@link HttpPost} for performing the initial
	 * registration REST call based in the given <code>transaction</code>.
	 * The <code>transaction</code> is of course modified to reflect
	 * any changes while calling this method.
	 * @param transaction The transaction that is to be used.
	 * @param method The method according to which to configure the
	 * request
	 * @param applicationIdentifier The applicationIdentifier of the
	 * <code>PWConnect</code> object.
	 * @param deviceIdentifier The deviceIdentifier of the
	 * <code>PWConnect</code> object.
	 * @param profileToken The profileToken of the <code>PWConnect</code>
	 * object.
	 * @param validator A validator reflecting the transaction state. If
	 * the transaction is found to be illegal because of the internal
	 * <code>transaction</code> state, the transaction state is set to
	 * {@link TransactionStateValidator#getErrorState()}.
	 * @return The fully configured post request.
	 */
	@SneakyThrows
	public static final HttpPost configRegistrationRequest(final PWTransaction transaction, final TransactionMethod method, final String applicationIdentifier, final String deviceIdentifier, final String profileToken, final TransactionStateValidator validator) {
		
		// First, our Method uses its standard URL for POST messages
		HttpPost request = null;
		// Only the four listed methods assign a request; any other value leaves it null, and
		// setting the entity below then throws a NullPointerException.
		switch (method) {
		// if registering a new transaction, then new session-url 
		case PREAUTHORIZATION:
		case DEBIT:
		case REGISTRATION:
			// Preauthorization, debit and registration all open a fresh session on the gateway, so
			// they share the collection URL with no identifier in the path.
			request = new HttpPost(sessionNewUrl);
			break;
		// if capturing a previous transaction, then existing session-url
		case CAPTURE:
			// Capture refers to a session registered earlier, so the transaction must already
			// carry the mobile identifier taken from the registration response.
			request = new HttpPost(sessionExistUrl.replace("{mobileIdentifier}", transaction.getMobileIdentifier()));
			break;
		}
		
		// Next, fill in the parameters according to what we have
		final List<NameValuePair> form = new LinkedList<NameValuePair>();
		// The three identifiers of the connect object go into every registration form, so the
		// gateway can tie the new session to this application, device and profile.
		form.add(new BasicNameValuePair("applicationIdentifier", applicationIdentifier));
		form.add(new BasicNameValuePair("deviceIdentifier", deviceIdentifier));
		form.add(new BasicNameValuePair("profileToken", profileToken));
		form.add(new BasicNameValuePair("transactionCurrency", transaction.getPaymentParams().getCurrency().getIdentifier()));
		// The amount goes through the shared formatter so that registration and the later steps
		// send it in one text format.
		form.add(new BasicNameValuePair("transactionAmount", TransactionUtils.formatAmount(transaction.getPaymentParams().getAmount())));
		form.add(new BasicNameValuePair("transactionType", method.getPaymentCode()));
		// For token payments this sends the scheme held inside the token, not the token scheme
		// itself.
		form.add(new BasicNameValuePair("transactionPaymentMethod", AsyncRequests.getPaymentMethodForTransaction(transaction)));
		form.add(new BasicNameValuePair("customIdentifier", transaction.getPaymentParams().getCustomIdentifier()));
		
		// Set the entity correctly
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 is built into every Java runtime, so the catch below is not expected to run;
			// if it did, the transaction is marked as failed before the exception is thrown.
			entity = new UrlEncodedFormEntity(form, HTTP.UTF_8);
		} catch (final UnsupportedEncodingException e) {
			// never happens
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getInternalError(e.getLocalizedMessage()));
		}
		
		// Setting the header after the entity replaces the content type taken from the entity, so
		// the charset is always stated in exactly this form.
		request.setEntity(entity);
		// OVerwrite Charset to UTF-8
		request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");
		
		
		// At the end, return the request
		return request;
		
	}
	
	/**
	 * Creates a valid {@link HttpPost} for performing the actual
	 * payment call based on the received parameters.
	 * The <code>transaction</code> is of course modified to reflect
	 * any changes while calling this method.
	 * @param transaction The transaction that is to be used.
	 * @param method The method according to which to configure the
	 * request
	 * @param applicationIdentifier The applicationIdentifier of the
	 * <code>PWConnect</code> object.
	 * @param shopperIdentifier The shopperIdentifier to be used
	 * in the transaction
	 * @param profileToken The profileToken of the <code>PWConnect</code>
	 * object
	 * @param validator A validator reflecting the transaction state. If
	 * the transaction is found to be illegal because of the internal
	 * <code>transaction</code> state, the transaction state is set to
	 * {@link TransactionStateValidator#getErrorState()}.
	 * @return The fully configured post request.
	 */
	@SneakyThrows
	public static HttpPost configExecuteRequest(final PWTransaction transaction, final TransactionMethod method, final String applicationIdentifier, final String shopperIdentifier, final String profileToken, final TransactionStateValidator validator) {
		
		// First, our Method uses its standard URL for POST messages
		HttpPost request = null;
		// The execute URL carries the session as a jsessionid path parameter, so the session
		// identifier from registration must be set before this call.
		request = new HttpPost(executeUrl.replace("{sessionIdentifier}", transaction.getSessionIdentifier()));
		
		// Next, fill in the parameters according to what we have
		final List<NameValuePair> form = new LinkedList<NameValuePair>();

		  // first process the specific payment parameters
        AsyncRequests.fillPaymentParamsBasedOnPaymentType(transaction, form);
        
        // then process criterions
        for (java.util.Map.Entry<String, String> criterion : transaction.getPaymentParams().getCriterions().entrySet()) {
            // Each criterion key gets the CRITERION. prefix; a key that clashes with a fixed
            // criterion added below yields two fields with the same name.
            form.add(new BasicNameValuePair("CRITERION." + criterion.getKey(), criterion.getValue()));
        }
        
        // then process shopperID
        form.add(new BasicNameValuePair("IDENTIFICATION.SHOPPERID", shopperIdentifier));

        // processorSessionIdentifier
        form.add(new BasicNameValuePair("CRITERION.processorSessionIdentifier",
                transaction.getSessionIdentifier()));
        // The usage field is sent only when a subject is present, while the customer fields below
        // are always added even when their values are null.
        if (transaction.getPaymentParams().getSubject() != null) {
            form.add(new BasicNameValuePair("PRESENTATION.USAGE", transaction.getPaymentParams()
                    .getSubject()));
        }
        // customer particular settings
        form.add(new BasicNameValuePair("NAME.GIVEN", transaction.getPaymentParams()
                .getCustomerGivenName()));
        form.add(new BasicNameValuePair("NAME.FAMILY", transaction.getPaymentParams()
                .getCustomerFamilyName()));
        form.add(new BasicNameValuePair("ADDRESS.STREET", transaction.getPaymentParams()
                .getCustomerAddressStreet()));
        form.add(new BasicNameValuePair("ADDRESS.ZIP", transaction.getPaymentParams()
                .getCustomerAddressZip()));
        form.add(new BasicNameValuePair("ADDRESS.CITY", transaction.getPaymentParams()
                .getCustomerAddressCity()));
        form.add(new BasicNameValuePair("ADDRESS.STATE", transaction.getPaymentParams()
                .getCustomerAddressState()));
        form.add(new BasicNameValuePair("ADDRESS.COUNTRY", transaction.getPaymentParams()
                .getCustomerAddressCountryCode()));
        form.add(new BasicNameValuePair("CONTACT.EMAIL", transaction.getPaymentParams()
                .getCustomerEmail()));
		form.add(new BasicNameValuePair("CONTACT.IP", transaction.getPaymentParams()
                .getCustomerIP()));

        // capture method (for only debit and pre auth)
        if (method == TransactionMethod.DEBIT || method == TransactionMethod.PREAUTHORIZATION) {
            // The capture method matters only for debit and preauthorization, and even then it is
            // sent only when it has been set.
            if (transaction.getPaymentParams().getCaptureMethod() != null) {
                form.add(new BasicNameValuePair("CRITERION.captureMethod", transaction
                        .getPaymentParams().getCaptureMethod().getIdentifier()));
            }
        }

        // location (location-feature may not exist (->null))
        if (transaction.getPaymentParams().getPaymentLocation() != null) {
            // Location is optional, so the three location criteria are sent together or not at
            // all.
            form.add(new BasicNameValuePair("CRITERION.latitude", transaction.getPaymentParams()
                    .getPaymentLocation().getLatitude()));
            form.add(new BasicNameValuePair("CRITERION.longitude", transaction.getPaymentParams()
                    .getPaymentLocation().getLongitude()));
            form.add(new BasicNameValuePair("CRITERION.horizontalAccuracy", transaction.getPaymentParams()
                    .getPaymentLocation().getAccuracy()));
        }

		// Set the entity correctly
		UrlEncodedFormEntity entity = null;
		// UTF-8 is always available, so the catch below is not expected to run; if it did, the
		// transaction is marked as failed first.
		try {
			entity = new UrlEncodedFormEntity(form, HTTP.UTF_8);
		} catch (final UnsupportedEncodingException e) {
			// never happens
			transaction.setTransactionState(validator.getErrorState());
			throw new PWException(PWError._getInternalError(e.getLocalizedMessage()));
		}
		
		// The header is set after the entity so that it replaces the content type taken from the
		// entity.
		request.setEntity(entity);
		// OVerwrite Charset to UTF-8
		request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");
		
		// At the end, return the request
		return request;
		
	}
	
	/**
	 * Fills the given list of <code>NameValuePair</code>s with the
	 * corresponding transaction payment parameters. <br/>
	 * Note: <code>Criterions</code> are not dealt with in this method!
	 * @param transaction The transaction in question
	 * @param valuePairList The non-null list to save the data to
	 */
	private static void fillPaymentParamsBasedOnPaymentType(final PWTransaction transaction, final List<NameValuePair> valuePairList) {
		
		// Each case turns the generic payment params into the typed view for its scheme; any
		// scheme not listed adds no account fields at all.
		switch (transaction.getPaymentParams().getScheme()) {
		
		// Tokens
		case TOKEN:
			final TokenParams tokenParams = TokenParams.wrapAround(transaction.getPaymentParams());
			// Only the raw part of the token is sent as the registration reference.
			valuePairList.add(new BasicNameValuePair("ACCOUNT.REGISTRATION", TokenType.rawToken(tokenParams.getToken())));
			break;
			
		// Credit Cards
		case CREDIT_CARD:
			final CreditCardParams creditParams = CreditCardParams.wrapAround(transaction.getPaymentParams());
			valuePairList.add(new BasicNameValuePair("ACCOUNT.HOLDER", creditParams.getName()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.BRAND", TransactionUtils.creditCardTypeRepresentation(creditParams.getCCType())));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.NUMBER", creditParams.getCCNumber()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.EXPIRY_MONTH", creditParams.getCCMonth()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.EXPIRY_YEAR", creditParams.getCCYear()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.VERIFICATION", creditParams.getCCCVV()));
			break;
			
		// Debit Cards
		case DEBIT_CARD:
			final DebitCardParams debitParams = DebitCardParams.wrapAround(transaction.getPaymentParams());
			valuePairList.add(new BasicNameValuePair("ACCOUNT.HOLDER", debitParams.getName()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.BRAND", TransactionUtils.debitCardTypeRepresentation(debitParams.getType())));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.NUMBER", debitParams.getNumber()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.CARDISSUENUMBER", debitParams.getIssueNumber()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.START_MONTH", debitParams.getStartMonth()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.START_YEAR", debitParams.getStartYear()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.EXPIRY_MONTH", debitParams.getExpiryMonth()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.EXPIRY_YEAR", debitParams.getExpiryYear()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.VERIFICATION", debitParams.getCVV()));
			break;
			
		// National direct debit identifies the account by account number, bank code and country.
		case DIRECT_DEBIT_NATIONAL:
			final NationalDirectDebitParams nDirectDebitParams = NationalDirectDebitParams.wrapAround(transaction.getPaymentParams());
			valuePairList.add(new BasicNameValuePair("ACCOUNT.HOLDER", nDirectDebitParams.getName()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.NUMBER", nDirectDebitParams.getBankAccountNumber()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.BANK", nDirectDebitParams.getBankIdentifier()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.COUNTRY", nDirectDebitParams.getBankCountryCode()));
			break;
			
		// This is the last case, so it needs no break; a case added after it must put one here
		// first.
		case DIRECT_DEBIT_INTERNATIONAL:
			final InternationalDirectDebitParams iDirectDebitParams = InternationalDirectDebitParams.wrapAround(transaction.getPaymentParams());
			valuePairList.add(new BasicNameValuePair("ACCOUNT.HOLDER", iDirectDebitParams.getName()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.IBAN", iDirectDebitParams.getIBAN()));
			valuePairList.add(new BasicNameValuePair("ACCOUNT.BIC", iDirectDebitParams.getBIC()));
			// The account country is always the fixed value SEPA, whatever the country of the
			// IBAN.
			valuePairList.add(new BasicNameValuePair("ACCOUNT.COUNTRY", "SEPA"));
			valuePairList.add(new BasicNameValuePair("PRESENTATION.MANDATEID", iDirectDebitParams.getMandateID()));
			valuePairList.add(new BasicNameValuePair("PRESENTATION.MANDATEDATEOFSIGNATURE", iDirectDebitParams.getDateOfSignature()));
			valuePairList.add(new BasicNameValuePair("PRESENTATION.DUEDATE", iDirectDebitParams.getDueDate()));
			
		}
		
	}
	
	/**
	 * Maps the payment scheme to the two-letter method code the registration form expects. Blank
	 * schemes map to the same code as their filled form, and any other scheme yields "##".
	 */
	private static String getPaymentMethodForTransaction(final PWTransaction transaction) {
		
		// If token given, extract internal scheme
		PWPaymentScheme scheme = transaction.getPaymentParams().getScheme();
		// A token stands for some underlying scheme, so that scheme is looked up to choose the
		// method code.
		if (scheme == PWPaymentScheme.TOKEN) {
			final TokenParams tParams = TokenParams.wrapAround(transaction.getPaymentParams());
			scheme = TokenType.paymentSchemeForToken(tParams.getToken());
		}
		
		// Finally resolve scheme and return the correct value
		switch (scheme) {
		case DEBIT_CARD:
		case BLANK_DEBIT_CARD:
			return "DC";
			
		case CREDIT_CARD:
		case BLANK_CREDIT_CARD:
			return "CC";
			
		case DIRECT_DEBIT_INTERNATIONAL:
		case DIRECT_DEBIT_NATIONAL:
		case BLANK_DIRECT_DEBIT_INTERNATIONAL:
		case BLANK_DIRECT_DEBIT_NATIONAL:
			return "DD";
		default:
			return "##";
		}
		
	}

	/**
	 * Creates the corresponding {@link HttpGet} request for querying
	 * a transaction's status by its <code>mobileIdentifier</code>.
	 * @param mobileIdentifier The mobile identifier of the transaction
	 * whose status is to be queried.
	 * @param applicationIdentifier The applicationIdentifier of the
	 * <code>PWConnect</code> object.
	 * @param deviceIdentifier The deviceIdentifier of the
	 * <code>PWConnect</code> object.
	 * @param profileToken The profileToken of the <code>PWConnect</code>
	 * object.
	 * @return The corresponding <code>HttpGet</code> request for querying
	 * the status.
	 */
	public static final HttpGet configQueryStatusRequest(final String mobileIdentifier, final String applicationIdentifier, final String deviceIdentifier, final String profileToken) {
		
		final List<NameValuePair> form = new LinkedList<NameValuePair>();
		form.add(new BasicNameValuePair("applicationIdentifier", applicationIdentifier));
		form.add(new BasicNameValuePair("deviceIdentifier", deviceIdentifier));
		form.add(new BasicNameValuePair("profileToken", profileToken));
		
		// The identifiers travel in the query string, because a GET request carries no form body.
		final String getParams = "?" + URLEncodedUtils.format(form, HTTP.UTF_8);
		return new HttpGet(AsyncRequests.statusUrl.replace("{mobileIdentifier}", mobileIdentifier) + getParams);
		
	}
	
}
