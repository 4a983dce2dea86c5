package com.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is a container of error information structure with code, error messages and processor specific information.
 */
public class PWError implements Parcelable {

	/**
	 * The type of error
	 */
	private PWErrorType _errorType;

	/**
	 * PWError's numeric code. For example: '1500' or '1234'
	 */
	private int _errorCode;

	/**
	 * PWError message.
	 */
	private String _errorMessage;

	/**
	 * An error message intended for developers, containing more information about the issue.
	 */
	private String _errorDeveloperMessage;

	/**
	 * The processor reported error code. It will be null if no processor error was reported
	 */
	private String _processorErrorCode;

	/**
	 * The processor reported error description. It will be null if no processor error was reported
	 */
	private String _processorErrorDescription;

	/**
	 * Creates a new PWError.
	 * 
	 * @param errorType
	 *            the error type.
	 * @param errorCode
	 *            The numeric error code.
	 * @param errorMessage
	 *            PWError message.
	 * @param errorDeveloperMessage
	 *            PWError message intended for developers
	 */
	public PWError(PWErrorType errorType, int errorCode, String errorMessage, String errorDeveloperMessage) {
		// No argument is checked here, so a null type is accepted at construction and only fails
		// later in writeToParcel.
		_errorType = errorType;
		_errorCode = errorCode;
		_errorMessage = errorMessage;
		_errorDeveloperMessage = errorDeveloperMessage;

	}
	
	/**
	 * Creates a new PWError.
	 * 
	 * @param errorType
	 *            the error type.
	 * @param errorCode
	 *            The numeric error code.
	 * @param errorMessage
	 *            PWError message.
	 * @param errorDeveloperMessage
	 *            PWError message intended for developers
	 * @param processorErrorCode
	 *            The reported error code. The processor has a specific code interval
	 * @param processorErrorDescription
	 *            The reported error description
	 */
	public PWError(PWErrorType errorType, int errorCode, String errorMessage, String errorDeveloperMessage, String processorErrorCode, String processorErrorDescription) {
		// Delegates to the base constructor so the processor fields are the only extra state; they
		// stay null when the shorter constructor is used.
		this(errorType, errorCode, errorMessage, errorDeveloperMessage);
		_processorErrorCode = processorErrorCode;
		_processorErrorDescription = processorErrorDescription;
	}


	@Override
	public String toString() {
		// Only type, code and user message appear here; the developer message and processor
		// details are left out of the string form.
		return "PWError[type:" + this._errorType + ", code:" + this._errorCode + ", msg:" + this._errorMessage + "]";
	}

	/**
	 * Return the error type
	 * 
	 * @return PWErrorType
	 */
	public PWErrorType getErrorType() {
		return _errorType;
	}

	/**
	 * Returns the PWError's numeric code. For example: '1500' or '1234'.
	 * 
	 * @return The error code.
	 */
	public int getErrorCode() {
		return _errorCode;
	}

	/**
	 * Returns the PWError's message.
	 * 
	 * @return The error message.
	 */
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	/**
	 * Returns a developer PWError message containing more information about the issue.
	 * 
	 * @return The developer error message.
	 */
	public String getErrorDeveloperMessage() {
		return _errorDeveloperMessage;
	}

	/**
	 * Returns the code of the processor reported error code.
	 * 
	 * @return The processor error code. Null if no processor has reported an error
	 */
	public String getProcessorErrorCode() {
		return _processorErrorCode;
	}
	
	/**
	 * Returns the processor's reported error description.
	 * 
	 * @return The processor error description. Null if no processor error has been reported
	 */
	public String getProcessorErrorDescription() {
		return _processorErrorDescription;
	}

	/**
	 * Creates an error reported by the payment processor.
	 */
	public static PWError _processorError(String code, String description) {
		// Every processor error shares code 8000, so callers have to tell processor failures apart
		// by getProcessorErrorCode. The message joins both parts, for example code "05" and
		// description "Declined" give "05: Declined".
		return new PWError(PWErrorType.PWProcessorError, 8000, code + ": " + description, "For detailed information check the codes provided by the processor.", code, description);
	}

	/**
	 * PWError which occurs when initializing the framework with invalid credentials. API identifier and/or application identifier is null or empty.
	 * 
	 * @return PWError which occurs when initializing the framework with invalid credentials.
	 */
	public static PWError _getInitCredentialsError() {
		// Code 1001 covers both a blank API identifier and an application identifier that is
		// missing or not 32 characters long, so the caller cannot tell from the code which one
		// failed.
		return new PWError(PWErrorType.PWSytemError, 1001, "The provided identifiers and applicationIdentifier are not valid.", "Check that they are not null and not empty.");
	}

	/**
	 * PWError which occurs when a function is executed without a valid initialized provider.
	 * 
	 * @return PWError which occurs when a function is executed without a valid initialized provider.
	 */
	public static PWError _getInitError() {
		// The developer message is an empty string rather than null, as in most factories here, so
		// callers can read it without a null check.
		return new PWError(PWErrorType.PWSytemError, 1005, "The provider must be initialized prior to using any methods. Please intitialize the provider via initializeProvider()", "");
	}

	/**
	 * PWError which occurs when an internal processing error occurs.
	 * 
	 * @param message
	 *            The message for developers.
	 * @return PWError which occurs when an internal processing error occurs.
	 */
	public static PWError _getInternalError(String message) {
		// The caller-supplied text becomes the developer message, while the user-facing message
		// stays fixed.
		return new PWError(PWErrorType.PWSytemError, 1010, "An internal error ocured", message);
	}

	/**
	 * PWError which occurs when a operation is not supported by the provider.
	 * 
	 * @return PWError which occurs when a operation is not supported by the provider.
	 */
	public static PWError _getNotSupportedError() {
		return new PWError(PWErrorType.PWSytemError, 1011, "The operation is not supported", "");
	}

	/**
	 * PWError, which occurs when the different payment parameters are null.
	 * 
	 * @return PWError, which occurs when the different payment parameters are null.
	 */
	public static PWError _getPaymentParamNotProvidedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1100, "Payment params are null", "");
	}

	/**
	 * PWError, which occurs when the amount is less or equal zero.
	 * 
	 * @return PWError, which occurs when the amount is less or equal zero.
	 */
	public static PWError _getPaymentParamAmountLowerZeroError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1101, "The amount must be greater than 0.0", "");
	}

	/**
	 * PWError, which occurs when an unknown payment parameter is invalid.
	 * 
	 * @return PWError, which occours when an unknown payment parameter is invalid.
	 */
	public static PWError _getPaymentParamError(String name) {
		// The name is inserted with String.format; a null name yields "Invalid payment parameter
		// null.".
		return new PWError(PWErrorType.PWPaymentParamsError, 1199, String.format("Invalid payment parameter %s.", name), "");
	}

	/**
	 * PWError, which occurs when a invalid account number is provided
	 * 
	 * @return PWError, which occurs when a invalid account number is provided.
	 */
	public static PWError _getPaymentParamAccountNumberError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1111, "The account number is not valid", "");
	}

	/**
	 * PWError, which occurs when a invalid account holder is provided
	 * 
	 * @return PWError, which occurs when a invalid account holder is provided.
	 */
	public static PWError _getPaymentParamAccountHolderError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1112, "The account holder name must not be empty", "");
	}

	/**
	 * PWError, which occurs when a invalid account country code is provided
	 * 
	 * @return PWError, which occurs when a invalid account country code is provided.
	 */
	public static PWError _getPaymentParamCountryCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1113, "Country code is expected to be in ISO 3166-1 format (two capital letters).", "");
	}

	/**
	 * PWError, which occurs when a invalid account bank code
	 * 
	 * @return PWError, which occurs when a invalid account bank code.
	 */
	public static PWError _getPaymentParamBankCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1114, "The bank number is not valid", "");

	}

	/**
	 * PWError, which occurs when a credit card used in a transaction is expired
	 * 
	 * @return PWError, which occurs when a credit card used in a transaction is expired.
	 */
	public static PWError _getPaymentParamCardExpiredError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1121, "The card is expired", "");
	}

	/**
	 * PWError, which occurs when the month in the expiry date of the credit card is invalid, not in the MM format.
	 * 
	 * @return PWError, which occurs when the month in the expiry date of the credit card is invalid, not in the MM format.
	 */
	public static PWError _getPaymentParamCardMonthMalformedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1122, "The expiry month is invalid (MM expected)", "");
	}

	/**
	 * PWError, which occurs when the year in the expiry date of the credit card is invalid, not in the YYYY format.
	 * 
	 * @return PWError, which occurs when the year in the expiry date of the credit card is invalid, not in the YYYY format.
	 */
	public static PWError _getPaymentParamCardYearMalformedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1123, "The expiry year is invalid (YYYY expected)", "");
	}

	/**
	 * PWError, which occurs when the CVV is too long or too short.
	 * 
	 * @return PWError, which occurs when the CVV is too long or too short.
	 */
	public static PWError _getPaymentParamInvalidCVVError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1124, "The CVV code is invalid (3 to 4 digits expected)", "");
	}

	/**
	 * PWError, which occurs when the credit card brand is not supported. The credit card account number did not match any of the supported credit card brands.
	 * 
	 * @return PWError, which occurs when the credit card brand is not supported.
	 */
	public static PWError _getPaymentParamInvalidCCBrand() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1125, "Invalid credit card brand.", "");
	}

	/**
	 * PWError, which occurs when the debit card brand is not supported. The debit card account number did not match any of the supported debit card brands.
	 * 
	 * @return PWError, which occurs when the debit card brand is not supported.
	 */
	public static PWError _getPaymentParamInvalidDCBrand() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1126, "Invalid debit card brand.", "");
	}

	/**
	 * PWError, which occurs when the reference transaction used by the payment operation is invalid.
	 * 
	 * @return PWError, which occurs when the reference transaction used by the payment operation is invalid.
	 */
	public static PWError _getPaymentParamsInvalidMobileIdentifier() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1130, "Reference mobileIdentifier is invalid.", "To perform this type of transaction, a valid reference is needed.");
	}

	/**
	 * PWError, which occurs when the preauthorization Id is not provided or invalid for a Preauthorization-Capture transaction.
	 * 
	 * @return PWError, which occurs when the preauthorization Id is not provided or invalid for a Preauthorization-Capture transaction.
	 */
	public static PWError _getPaymentParamsPreauthorizationIdEmpty() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1131, "The referenced mobileIdentifier must not be empty", "");
	}

	/**
	 * PWError, which occurs when the provided payment method is not supported or invalid.
	 * 
	 * @return PWError, which occurs when the provided payment method is not supported or invalid.
	 */
	public static PWError _getPaymentParamsPaymentMethodError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1132, "Invalid payment method.", "Only credit card and direct debit are supported.");
	}

	/**
	 * PWError, which occurs when the provided transaction type of the checkout page is not supported or invalid.
	 * 
	 * @return PWError, which occurs when the provided transaction type of the checkout page is not supported or invalid.
	 */
	public static PWError _getPaymentParamsPaymentMethodCheckoutError() {
		// Codes are not unique: 1133 is also returned by the currency and token-format errors, so
		// matching on the code alone cannot tell these apart.
		return new PWError(PWErrorType.PWPaymentParamsError, 1133, "Invalid transaction type.", "Only preauthorization and debit are supported by the in-app checkout page.");
	}

	/**
	 * PWError, which occurs when the provided currency is invalid
	 * 
	 * @return PWError, which occurs when the provided currency is invalid.
	 */
	public static PWError _getPaymentParamsCurrenyError() {
		// Shares code 1133 with the checkout and token-format errors; the message text is the only
		// distinguishing field.
		return new PWError(PWErrorType.PWPaymentParamsError, 1133, "The provided currency is not valid.", "Check that you are using a valid currency and do not pass null.");
	}

	/**
	 * PWError, which occurs when the format of a token is invalid.
	 * 
	 * @return PWError, which occurs when the format of a token is invalid.
	 */
	public static PWError _getPaymentParamsInvalidTokenFormatError() {
		// Shares code 1133 with the checkout and currency errors.
		return new PWError(PWErrorType.PWPaymentParamsError, 1133, "Invalid token format.", "");
	}

	/**
	 * PWError, which occurs when the type of a token is invalid.
	 * 
	 * @return PWError, which occurs when the type of a token is invalid.
	 */
	public static PWError _getPaymentParamsInvalidTokenTypeCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1134, "Invalid token type.", "");
	}

	/**
	 * PWError, which occurs when the provided IBAN is invalid.
	 * 
	 * @return PWError, which occurs when the provided IBAN is invalid.
	 */
	public static PWError _getPaymentParamsInvalidIBANError() {
		// Code 1135 is also used by the illegal stored-account format error.
		return new PWError(PWErrorType.PWPaymentParamsError, 1135, "Invalid IBAN.", "");
	}

	/**
	 * PWError, which occurs when the provided BIC is invalid.
	 * 
	 * @return PWError, which occurs when the provided BIC is invalid.
	 */
	public static PWError _getPaymentParamsInvalidBICError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1136, "Invalid BIC.", "");
	}

	/**
	 * PWError, which occurs when the account params have an illegal format for stored accounts.
	 * 
	 * @return PWError, which occurs when the account params have an illegal format for stored accounts.
	 */
	public static PWError _getIllegalAccountFormatError() {
		// Shares code 1135 with the IBAN error, so both map to the same numeric code.
		return new PWError(PWErrorType.PWPaymentParamsError, 1135, "Illegal format for stored accounts.", "");
	}

	/**
	 * PWError, which occurs when a refund is attempted on a transaction that has not been captured or debited.
	 * 
	 * @return PWError, which occurs when a refund is attempted on a transaction that has not been captured or debited.
	 */
	public static PWError _getTransactionRefundNotPossibleError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1201, "Before performing a refund, the transaction needs to be captured/debited.", "");
	}

	/**
	 * PWError, which occurs when an transaction is refunded twice.
	 * 
	 * @return PWError, Which occurs when an transaction is refunded twice.
	 */
	public static PWError _getTransactionNotRefundedTwiceError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1202, "The transaction cannot be refunded twice.", "");
	}

	/**
	 * PWError, which occurs when the payment transaction is in a state that does not permit it to be submitted.
	 * 
	 * @return PWError, which occurs when the payment transaction is in a state that does not permit it to be submitted.
	 */
	public static PWError _getTransactionIncorrectStateError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1204, "The transaction is in the wrong state to be submitted.", "Did you get the transaction from the PWPaymentProvider?");
	}

	/**
	 * PWError, which occurs when a CAPTURE Transaction is attempted without preauthorizing it.
	 * 
	 * @return PWError, which occurs when a CAPTURE Transaction is attempted without preauthorizing it.
	 */
	public static PWError _getTransactionNotPreauthorizedError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1205, "The transaction cannot be captured, it needs to be preauthorized first.", "Has it been authorized before?");
	}

	/**
	 * PWError, which occurs when a transaction is preauthorized twice.
	 * 
	 * @return PWError, which occurs when a transaction is preauthorized twice.
	 */
	public static PWError _getTransactioNotPreuthorizedTwiceError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1206, "The Transaction cannot be successfully preauthorized twice.", "");
	}

	/**
	 * PWError, which occurs when a transaction is submitted before it is registered.
	 * 
	 * @return PWError, which occurs when a transaction is submitted before it is registered.
	 */
	public static PWError _getTransactioNotRegistered() {
		return new PWError(PWErrorType.PWTransactionStateError, 1208, "Transaction needs to be registered before it is submitted.", "Transaction needs to be registered before it is submitted.");
	}

	/**
	 * PWError, which occurs when the transaction to be attached to a signature has no mobileIdentifier.
	 * 
	 * @return PWError, which occurs when the transaction to be attached to a signature has no mobileIdentifier.
	 */
	public static PWError _getTransactioSignatureNeedsReference() {
		return new PWError(PWErrorType.PWTransactionStateError, 1209, "Transaction to be attached to the signature needs to have a mobileIdentifier.", "Has it been submitted before?");
	}

	/**
	 * PWError, which occurs when a payment page is closed prematurely.
	 * 
	 * @return PWError, which occurs when a payment page is closed prematurely.
	 */
	public static PWError _getTransactioPageClosedPrematurely() {
		// Belongs to the transaction-state group, so it is kept apart from the connection errors
		// in the 4xxx range.
		return new PWError(PWErrorType.PWTransactionStateError, 1222, "The payment page has been closed prematurely by the user. The transaction has not been perormed", "Has it been submitted before?");
	}

	/**
	 * Security error. A file loaded from resources has an invalid checksum.
	 * 
	 * @return Security error. A file loaded from resources has an invalid checksum.
	 */
	public static PWError _getSecurityInvalidChecksum() {
		return new PWError(PWErrorType.PWSecurityError, 1301, "File loaded from resources does not have valid checksum.", "Make sure you installed the framework correctly and no one has been tampering with the application");
	}

	/**
	 * Security error. The SSL certificate of the remote server could not be validated.
	 * 
	 * @return Security error. The SSL certificate of the remote server could not be validated.
	 */
	public static PWError _getSecuritySSLValidation() {
		// Reported as a security error rather than a system error, so callers that retry on
		// PWSytemError will not retry a failed certificate check.
		return new PWError(PWErrorType.PWSecurityError, 1302, "Can't validate the SSL certificate of the remote server, aborting transaction.", "The SSL certificate offered by the remote peer is not signed by the expected CA.");
	}

	/**
	 * PWError, which occurs when the server does not respond.
	 * 
	 * @return PWError, which occurs when the server does not respond.
	 */
	public static PWError _getConnectionRemoteHostNotResponding() {
		return new PWError(PWErrorType.PWSytemError, 4100, "The server did not repond.", "Check if your internet connection is down, otherwise contact the system administrator.");
	}

	/**
	 * PWError, which occurs when the response does not contain enough information about the transaction state.
	 * 
	 * @return PWError, which occurs when the response does not contain enough information about the transaction state.
	 */
	public static PWError _getConnectionIllegalResponseExecuting() {
		// This differs from the registering variant 4201 in that the transaction may already have
		// been executed, so it points to a status query rather than a retry.
		return new PWError(PWErrorType.PWSytemError, 4200, "Malformed server response, transaction state is unknown. Use queryTransactionStatus to get the current status", "");
	}

	/**
	 * PWError, which occurs when the response does not contain enough information about the transaction state.
	 * 
	 * @return PWError, which occurs when the response does not contain enough information about the transaction state.
	 */
	public static PWError _getConnectionIllegalResponseRegistering() {
		return new PWError(PWErrorType.PWSytemError, 4201, "Malformed server response, try registering again.", "Transaction is in unknown execution state.");
	}

	/**
	 * PWError, which occurs when the response does not contain enough information about the transaction status.
	 * 
	 * @return PWError, which occurs when the response does not contain enough information about the transaction status.
	 */
	public static PWError _getConnectionIllegalResponseQueryingStatus() {
		return new PWError(PWErrorType.PWSytemError, 4202, "Malformed server response, current transaction state could not be fetched. Use the checkStatus again.", "");
	}

	/**
	 * PWError, which occurs when the response does not contain enough information about the transaction state.
	 * 
	 * @return PWError, which occurs when the response does not contain enough information about the transaction state.
	 */
	public static PWError _getConnectionIllegalResponsePersisting() {
		return new PWError(PWErrorType.PWSytemError, 4203, "Malformed server response, persist the verification again. Use the checkStatus method of the framework.", "Transaction is in unknown execution state.");
	}

	/**
	 * PWError, which occurs when the connection to the server is lost.
	 * 
	 * @return PWError, which occurs when the connection to the server is lost.
	 */
	public static PWError _getConnectionLostExecuting() {
		// The execution state is unknown after this error, so callers should query the status
		// rather than resubmit, which could execute the transaction twice.
		return new PWError(PWErrorType.PWSytemError, 4300, "Connection to server lost, transaction state is unknown. Use the checkStatus method of the framework.",
				"Transaction is in unknown execution state.");
	}

	/**
	 * PWError, which occurs when the connection to the server is lost.
	 * 
	 * @return PWError, which occurs when the connection to the server is lost.
	 */
	public static PWError _getConnectionLostRegistraton() {
		// Registration is repeatable, which is why this message suggests trying again, while the
		// execution variants ask for a status check instead.
		return new PWError(PWErrorType.PWSytemError, 4301, "Connection to server lost, try registering again", "Transaction is in unknown execution state.");
	}

	/**
	 * PWError, which occurs when the connection to the server is lost.
	 * 
	 * @return PWError, which occurs when the connection to the server is lost.
	 */
	public static PWError _getConnectionLostQueryingStatus() {
		return new PWError(PWErrorType.PWSytemError, 4302, "Connection to server lost, transaction status could not be fetched. Use the checkStatus method again.", "");
	}

	/**
	 * PWError, which occurs when the connection to the server is lost.
	 * 
	 * @return PWError, which occurs when the connection to the server is lost.
	 */
	public static PWError _getConnectionLostPersisting() {
		return new PWError(PWErrorType.PWSytemError, 4303, "Connection to server lost, try persisiting the verifiation again.", "");
	}

	/**
	 * Authentication PWError. The request requires authentication with a profileToken or profileSecureToken.
	 * 
	 * @return Authentication PWError. The request requires authentication with a profileToken or profileSecureToken.
	 */
	public static PWError _getAuthenticationRequiredError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5001, "Authentication required for this resource.", "You need to use a profileToken or profileSecureToken in order to access the requested resource.");
	}

	/**
	 * Authentication PWError. The request is forbidden to access the resource.
	 * 
	 * @return Authentication PWError. The request is forbidden to access the resource.
	 */
	public static PWError _getAuthenticationForbiddenError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5002, "Forbidden to access the resource.", "You are not allowed to access the requested resource.");
	}

	/**
	 * Authentication PWError. The provided credentials do not match the saved ones.
	 * 
	 * @return Authentication PWError. The provided credentials do not match the saved ones.
	 */
	public static PWError _getAuthenticationMissmatchError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5003, "The provided credentials do not match.", "Provided credentials do not match the saved ones.");
	}

	/**
	 * Authentication PWError. The account is suspended or disabled.
	 * 
	 * @return Authentication PWError. The account is suspended or disabled.
	 */
	public static PWError _getAuthenticationSuspendedError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5004, "The account is suspended/disabled.", "Reactivate your account.");
	}

	/**
	 * PWError, which occurs when the parameter with the given name is missing or malformed.
	 * 
	 * @return PWError, which occurs when the parameter with the given name is missing or malformed.
	 */
	public static PWError _getMissingMalformedError(String name) {
		// The name is concatenated directly; a null name gives "null is malformed or missing".
		return new PWError(PWErrorType.PWSytemError, 5100, name + " is malformed or missing", "Check your provided data and execute again");
	}

	/**
	 * PWError, which occurs when the signature for the requested reference can not be found.
	 * 
	 * @return PWError, which occurs when the signature for the requested reference can not be found.
	 */
	public static PWError _getNotFoundSignatureError() {
		// Code 5201 is shared with the transaction-group error, so only the message tells the two
		// not-found cases apart.
		return new PWError(PWErrorType.PWSytemError, 5201, "Signature not found", "");
	}

	/**
	 * PWError, which occurs when the requested transaction group can not be found.
	 * 
	 * @return PWError, which occurs when the requested transaction group can not be found.
	 */
	public static PWError _getNotFoundTransactionGroupError() {
		// Shares code 5201 with the signature not-found error.
		return new PWError(PWErrorType.PWSytemError, 5201, "Transaction group not found", "");
	}

	/**
	 * PWError, which occurs when the processing gateway reports an error.
	 * 
	 * @return PWError, which occurs when the processing gateway reports an error.
	 */
	public static PWError _getInternalProcessingError() {
		return new PWError(PWErrorType.PWSytemError, 6001, "Processing gateway error.", "");
	}

	/**
	 * Signature gateway error.
	 * @return Signature gateway error.
	 */
	public static PWError _getInternalSignatureError() {
		return new PWError(PWErrorType.PWSytemError, 6002, "Signature gateway error.", "");
	}

	// ++++ Parcelable functionality ++++

	@Override
	public int describeContents() {
		// No file descriptors are stored in this object, so there are no special content flags to
		// report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The ordinal is written instead of the name, which keeps the parcel small but ties it to
		// the enum order. A null _errorType throws a NullPointerException here, so every error
		// must be created with a type.
		out.writeInt(_errorType.ordinal());
		out.writeInt(_errorCode);
		out.writeString(_errorMessage);
		out.writeString(_errorDeveloperMessage);
		// Processor fields are written even when they are null; Parcel handles null strings, so
		// errors built with the four-argument constructor round-trip with null processor values.
		out.writeString(_processorErrorCode);
		out.writeString(_processorErrorDescription);
	}

	/**
	 * Android requires a public static field named CREATOR to rebuild Parcelable objects, so this
	 * field must keep its name and modifiers.
	 */
	public static final Parcelable.Creator<PWError> CREATOR = new Parcelable.Creator<PWError>() {
		@Override
		public PWError createFromParcel(Parcel in) {
			return new PWError(in);
		}

		@Override
		public PWError[] newArray(int size) {
			// Returns an array of nulls of the requested size, as the Parcelable contract expects
			// for typed arrays.
			return new PWError[size];
		}
	};

	/**
	 * Fields must be read in exactly the order writeToParcel writes them: type ordinal, code,
	 * message, developer message, processor code, processor description. Any change to one side
	 * must be mirrored on the other.
	 */
	PWError(Parcel parcel) {
		// The type is restored from its ordinal, so reordering, inserting or removing PWErrorType
		// constants makes parcels written by a different build map to the wrong type or throw
		// ArrayIndexOutOfBoundsException.
		_errorType = PWErrorType.values()[parcel.readInt()];
		_errorCode = parcel.readInt();
		_errorMessage = parcel.readString();
		_errorDeveloperMessage = parcel.readString();
		_processorErrorCode = parcel.readString();
		_processorErrorDescription = parcel.readString();
	}

	/**
	 * The position of each constant is part of the parcel format through its ordinal, so new types
	 * should only be added at the end.
	 */
	public enum PWErrorType {
		
		/**
		 * There's something wrong with one of the transaction parameters being sent
		 */
		PWPaymentParamsError,
		
		/**
		 * The error is coming from the external payment processor
		 */
		PWProcessorError,
		
		/**
		 * A security check failed
		 */
		PWSecurityError,
		
		/**
		 * The transaction is in the wrong state in order to allow the requested operation
		 */
		PWTransactionStateError,
		
		/**
		 * This issue is related to the remote system we are comunicating with.
		 */
		PWSytemError,
		
		/**
		 * This is related to issues with authentication
		 */
		PWAuthenticationError;
	}
}
