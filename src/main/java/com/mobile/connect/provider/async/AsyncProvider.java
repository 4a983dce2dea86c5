/*
 * Turns payment requests into HTTP calls that run on background threads and report their outcome
 * through listener callbacks. Each create-and-register method first builds a Transaction through
 * the superclass and then sends a session request to the main host. Each execute method sends an
 * existing transaction to the second host, and status queries send a GET to the main host. Every
 * public entry point checks the payment scheme first and throws PWException at once for schemes it
 * does not accept. Every worker thread checks the transaction state with TransactionStateValidator
 * before any network call, and it masks the payment params before it reports a transaction
 * failure.
 */
package com.mobile.connect.provider.async;

import android.content.Context;
import android.util.Log;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.payment.AccountFactory;
import com.mobile.connect.payment.PWAccountFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.debit.DebitCardParams;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionState;
import com.mobile.connect.provider.Provider;
import com.mobile.connect.provider.TokenType;
import com.mobile.connect.provider.Transaction;
import com.mobile.connect.provider.TransactionStatus;
import com.mobile.connect.util.HttpUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AsyncProvider extends Provider {

	/**
	 * Main host, chosen by provider mode in the constructor; session registration and status
	 * queries go here.
	 */
	HttpHost _host;
	/**
	 * Second host, also chosen by provider mode; only makeExecuteRequest sends to it.
	 */
	HttpHost _asyncHost;
	private PaymentParamsFactory _paymentParamsFactory;
	private PWAccountFactory _accountFactory;
	private String _applicationIdentifier;
	private String _profileToken;
	
	private PWProviderMode _providerMode;

	public AsyncProvider(Context context, PWProviderMode mode, String applicationIdentifier, String profileToken) {
		super(context, mode, "asyncprovider");
		
		this._applicationIdentifier = applicationIdentifier;
		this._profileToken = profileToken;
		this._providerMode = mode;

		Log.i("test", "applicationId: " + this._applicationIdentifier);

		
		// Only LIVE picks the live pair of hosts; any other mode value falls to the default
		// branch, so the test pair is the fallback.
		switch (_providerMode) {
		case LIVE:
			_host = new HttpHost("api.payments.example", 443, "https");
			_asyncHost = new HttpHost("ctpe.net", 443, "https");
			break;
		default:
			// every other mode uses the test hosts
			_host = new HttpHost("test.payments.example", 443, "https");
			_asyncHost = new HttpHost("test.ctpe.net", 443, "https");
			break;
		}
		
		this._providerMode = mode;
		this._applicationIdentifier = applicationIdentifier;

		// Built once per provider; the two getters below return these same instances on every
		// call.
		_paymentParamsFactory = new PaymentParamsFactory();
		_accountFactory = new AccountFactory();
	}

	@Override
	public PWPaymentParamsFactory getPaymentParamsFactory() {
		return _paymentParamsFactory;
	}

	@Override
	public PWAccountFactory getAccountFactory() {
		return _accountFactory;
	}

	@Override
	public void createAndRegisterDebitTransaction(PWPaymentParams paymentParams, PWTransactionListener listener)
			throws PWException {
		// Five schemes are accepted: national and international direct debit, credit card, debit
		// card and TOKEN. BLANK_* and any other scheme throw here, on the caller's thread, before
		// a worker thread starts. So a caller sees scheme errors as exceptions, while state and
		// network errors arrive later through the listener.
		switch (paymentParams.getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
			Transaction transaction = super.createTransaction(paymentParams);
			// Returns as soon as the thread is started; the result arrives via
			// creationAndRegistrationSucceeded or Failed, or via transactionFailed if the initial
			// state check fails. A shopper id is generated from the context on every call.
			makeSessionRequest(transaction, TransactionMethod.DEBIT, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void createAndRegisterPreauthorizationTransaction(PWPaymentParams paymentParams,
			PWTransactionListener listener) throws PWException {
		switch (paymentParams.getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
			Transaction transaction = super.createTransaction(paymentParams);
			makeSessionRequest(transaction, TransactionMethod.PREAUTHORIZATION, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}


	@Override
	public void createAndRegisterCaptureTransaction(PWPaymentParams paymentParams, String preId, PWTransactionListener listener)
			throws PWException {
		// Capture also accepts the four BLANK_* schemes, unlike debit and preauthorization, since
		// the transaction is built against an earlier preauthorization identified by preId.
		switch (paymentParams.getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
		case BLANK_DEBIT_CARD:
		case BLANK_CREDIT_CARD:
		case BLANK_DIRECT_DEBIT_INTERNATIONAL:
		case BLANK_DIRECT_DEBIT_NATIONAL:
			Transaction transaction = super.createTransaction(paymentParams, preId);
			// Set before the request so that the state validator run in makeSessionRequest sees a
			// preauthorized transaction, not whatever state createTransaction left on it.
			transaction.setTransactionState(PWTransactionState.PREAUTHORIZED);
			makeSessionRequest(transaction, TransactionMethod.CAPTURE, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void createAndRegisterObtainTokenTransaction(PWPaymentParams paymentParams, PWTransactionListener listener)
			throws PWException {
		// Token registration accepts neither TOKEN nor the BLANK_* schemes; only the four schemes
		// with real account details can be registered.
		switch (paymentParams.getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
			Transaction transaction = super.createTransaction(paymentParams);
			makeSessionRequest(transaction, TransactionMethod.REGISTRATION, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void debitTransaction(PWTransaction transaction, PWTransactionListener listener) throws PWException {
		// Works on a transaction that has already been created, so the scheme is read from the
		// transaction's own params rather than passed in.
		switch (transaction.getPaymentParams().getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
			makeExecuteRequest(transaction, TransactionMethod.DEBIT, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void preauthorizeTransaction(PWTransaction transaction, PWTransactionListener listener) throws PWException {
		switch (transaction.getPaymentParams().getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
			makeExecuteRequest(transaction, TransactionMethod.PREAUTHORIZATION, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void captureTransaction(PWTransaction transaction, PWTransactionListener listener) throws PWException {
		switch (transaction.getPaymentParams().getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:
		case TOKEN:
		case BLANK_DEBIT_CARD:
		case BLANK_CREDIT_CARD:
		case BLANK_DIRECT_DEBIT_INTERNATIONAL:
		case BLANK_DIRECT_DEBIT_NATIONAL:
			makeExecuteRequest(transaction, TransactionMethod.CAPTURE, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void obtainTokenTransaction(final PWTransaction transaction, final PWTransactionListener listener,
			final PWTokenObtainedListener tokenListener) throws PWException {
		switch (transaction.getPaymentParams().getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
		case DIRECT_DEBIT_INTERNATIONAL:
		case CREDIT_CARD:
		case DEBIT_CARD:

			// Wraps the caller's listener so that success also yields a token; the other three
			// callbacks are passed through unchanged. Either listener may be null, and each call
			// is guarded.
			PWTransactionListener internalListener = new PWTransactionListener() {

				@Override
				public void transactionSucceeded(PWTransaction transaction) {
					if (tokenListener != null) {
						// convert token
						String token = TokenType.addPrefix(transaction.getProcessorUniqueIdentifier(), transaction
								.getPaymentParams().getScheme());
						tokenListener.obtainedToken(token, transaction);
					}
					if (listener != null) {
						listener.transactionSucceeded(transaction);
					}
				}

				@Override
				public void transactionFailed(PWTransaction transaction, PWError error) {
					if (listener != null) {
						listener.transactionFailed(transaction, error);
					}
				}

				@Override
				public void creationAndRegistrationSucceeded(PWTransaction transaction) {
					if (listener != null) {
						listener.creationAndRegistrationSucceeded(transaction);
					}
				}

				@Override
				public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
					if (listener != null) {
						listener.creationAndRegistrationFailed(transaction, error);
					}
				}
			};

			// Execution, not session creation, so the transaction must already be registered;
			// makeExecuteRequest masks the params before it calls internalListener's success.
			makeExecuteRequest(transaction, TransactionMethod.REGISTRATION, internalListener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
			break;
		default:
			throw new PWException(PWError._getNotSupportedError());
		}
	}

	@Override
	public void queryTransactionStatus(String mobileIdentifier, PWTransactionStatusListener listener)
			throws PWException {
		// Null, empty and whitespace-only ids are rejected on the caller's thread; for example "
		// " trims to length 0 and throws.
		if (mobileIdentifier == null || mobileIdentifier.trim().length() == 0) {
			throw new PWException(PWError._getPaymentParamsInvalidMobileIdentifier());
		}
		makeQueryStatusRequest(mobileIdentifier, listener, _applicationIdentifier, TransactionUtils.generateShopperId(getContext()), _profileToken);
	}

	/**
	 * Wraps the transaction's params in the type for its scheme and calls mask on it. TOKEN, the
	 * BLANK_* schemes and any other scheme are left as they are. It is called on every failure
	 * path and after a successful execute.
	 */
	final void sanatizeTransactionParams(PWTransaction transaction) {
		switch (transaction.getPaymentParams().getScheme()) {
		case DIRECT_DEBIT_NATIONAL:
			NationalDirectDebitParams paramsND = NationalDirectDebitParams.wrapAround(transaction.getPaymentParams());
			paramsND.mask();
			break;
		case DIRECT_DEBIT_INTERNATIONAL:
			InternationalDirectDebitParams paramsID = InternationalDirectDebitParams.wrapAround(transaction
					.getPaymentParams());
			paramsID.mask();
			break;
		case CREDIT_CARD:
			CreditCardParams paramsCC = CreditCardParams.wrapAround(transaction.getPaymentParams());
			paramsCC.mask();
			break;
		case DEBIT_CARD:
			DebitCardParams paramsDC = DebitCardParams.wrapAround(transaction.getPaymentParams());
			paramsDC.mask();
			break;
		default:
			break;
		}
	}

	/**
	 * Session registration for a newly created transaction. Unlike makeExecuteRequest, success
	 * here does not mask the params.
	 */
	private void makeSessionRequest(final Transaction transaction, final TransactionMethod method,
			final PWTransactionListener listener, final String applicationIdentifier,
			final String deviceIdentifier, final String profileToken) {
		
		// separate thread
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The validator built here is also passed to request building, sending and
				// response evaluation below, so all three share one view of the transaction's
				// source and target state.
				TransactionStateValidator stateValidator = new TransactionStateValidator(transaction, method);
				PWError initialStateError = stateValidator.isInCorrectInitialState();
				// A wrong initial state is reported through transactionFailed, not
				// creationAndRegistrationFailed, and no request is sent.
				if (initialStateError != null) {
					sanatizeTransactionParams(transaction);
					listener.transactionFailed(transaction, initialStateError);
					return;
				}
				try {

					DefaultHttpClient client = getDefaultHttpClient();
					HttpPost request = AsyncRequests.configRegistrationRequest(transaction, method, applicationIdentifier, deviceIdentifier, profileToken, stateValidator);
					// The session and status requests ask for JSON here; the execute request sets
					// no Accept header in this class.
					request.setHeader("Accept", "application/json");
					HttpResponse response = AsyncHttpUtils.executeRegistration(client, _host, request, transaction,
							stateValidator);
					// Either fills the transaction from the response or throws PWException. A
					// throw from any of these three steps lands in the catch below.
					AsyncResponses.evalRegistrationResponse(response, transaction, stateValidator);
				} catch (PWException e) {
					sanatizeTransactionParams(transaction);
					listener.creationAndRegistrationFailed(transaction, e.getError());
					return;
				}
				// Reached only when no exception was thrown; the transaction state is not changed
				// here, unlike the execute path.
				listener.creationAndRegistrationSucceeded(transaction);
			}
		};
		// A new thread for every call, with no pool or cancellation. Listener callbacks therefore
		// run on this worker thread, and Android view updates inside them have to be posted to the
		// main thread.
		new Thread(task).start();
	}

	private void makeExecuteRequest(final PWTransaction transaction, final TransactionMethod method,
			final PWTransactionListener listener, final String applicationIdentifier,
			final String deviceIdentifier, final String profileToken) {
		// separate thread
		Runnable task = new Runnable() {
			@Override
			public void run() {
				TransactionStateValidator stateValidator = new TransactionStateValidator(transaction, method);
				PWError initialStateError = stateValidator.isInCorrectInitialState();
				if (initialStateError != null) {
					sanatizeTransactionParams(transaction);
					listener.transactionFailed(transaction, initialStateError);
					return;
				}
				try {
					DefaultHttpClient client = getDefaultHttpClient();
					
					HttpPost request = AsyncRequests.configExecuteRequest(transaction, method, applicationIdentifier, deviceIdentifier, profileToken, stateValidator);
					// Execution is sent to the second host, not to the main host used for sessions
					// and status queries.
					HttpResponse response = AsyncHttpUtils.executeTransaction(client, _asyncHost, request, transaction,
							stateValidator);
					AsyncResponses.evalExecuteResponse(response, transaction, stateValidator);
				} catch (PWException e) {
					sanatizeTransactionParams(transaction);
					listener.transactionFailed(transaction, e.getError());
					return;
				}
				// The target state is applied only after the response has been evaluated without
				// error. Masking follows before the success callback, so listeners receive the
				// masked params.
				transaction.setTransactionState(stateValidator.getTargetState());
				sanatizeTransactionParams(transaction);
				listener.transactionSucceeded(transaction);
			}
		};
		new Thread(task).start();
	}

	private void makeQueryStatusRequest(final String mobileIdentifier,
			final PWTransactionStatusListener listener, final String applicationIdentifier,
			final String deviceIdentifier, final String profileToken) {
		// separate thread
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Filled in by evalQueryStatusResponse. There is no state check, since no
				// transaction object is involved, and on failure only the error is passed on.
				TransactionStatus status = new TransactionStatus();
				try {
					DefaultHttpClient client = getDefaultHttpClient();
					HttpGet request = AsyncRequests.configQueryStatusRequest(mobileIdentifier, applicationIdentifier, deviceIdentifier, profileToken);					
					request.setHeader("Accept", "application/json");
					// Status queries use a GET on the main host, with no transaction or validator
					// passed to the send.
					HttpResponse response = AsyncHttpUtils.executeQueryStatus(client, _host, request);
					AsyncResponses.evalQueryStatusResponse(response, status);
				} catch (PWException e) {
					listener.gettingTransactionStatusFailed(e.getError());
					return;
				}
				listener.gettingTransactionStatusSucceeded(status);
			}
		};
		new Thread(task).start();
	}

	/**
	 * Every request thread fetches its client here from HttpUtils.getHttpClient.
	 */
	final DefaultHttpClient getDefaultHttpClient() {
		return HttpUtils.getHttpClient();
	}
}
