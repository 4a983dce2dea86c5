package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Token generation: sends the payment method, and the payment params when given, to the bridge of
 * the service mode and keeps the token the bridge answers with. Subclasses say which public key
 * and mode to use.
 */
abstract class ServiceRequest extends ServiceTask {

	/**
	 * The JSONP callback name; the bridge wraps its JSON answer in it.
	 */
	private static final String JSONP_FUNCTION = "jsonpCallback";

	private PMPaymentMethod method;
	/**
	 * Optional. When it is null, no amount or currency is sent to the bridge.
	 */
	private PMPaymentParams params;

	/**
	 * The generated token, set by execute.
	 */
	String token;

	/**
	 * method must be set by the time execute runs. params may be null.
	 */
	ServiceRequest(Context context, PMPaymentMethod method, PMPaymentParams params) {
		super(context);
		this.method = method;
		this.params = params;
	}

	/**
	 * The public key, sent to the bridge as channel id.
	 */
	abstract String getPublicKey();

	/**
	 * The mode, which selects the bridge and its transaction mode.
	 */
	abstract PMService.ServiceMode getServiceMode();

	/**
	 * Whether the request relies on the values stored by init, and so on an initialized service.
	 */
	protected abstract boolean requiresAuth();

	@Override
	protected final boolean isReady() {
		return requiresAuth();
	}

	@Override
	protected final void execute() throws PMError {
		// Everything is checked before the map is built or any request is sent.
		checkNotNull(method, "payment method");
		String publicKey = getPublicKey();
		PMService.ServiceMode mode = getServiceMode();
		checkNotEmpty(publicKey, "public key");
		checkNotNull(mode, "service mode");

		Map<String, String> data = new HashMap<String, String>();
		BridgeFactory.BridgeType bridgeType;
		// The first matching type wins, so the order of these tests matters if one method type
		// extends another.
		if (method instanceof FiveFieldPaymentMethod) {
			data.putAll(BridgeFactory.creditCardParams((FiveFieldPaymentMethod) method));
			bridgeType = BridgeFactory.BridgeType.CreditCard;
		} else if (method instanceof BankAccountParams) {
			data.putAll(BridgeFactory.bankAccountParams((BankAccountParams) method));
			bridgeType = BridgeFactory.BridgeType.ELV;
		} else if (method instanceof ThreeFieldPaymentMethod) {
			data.putAll(BridgeFactory.sepaAccountParams((ThreeFieldPaymentMethod) method));
			bridgeType = BridgeFactory.BridgeType.DirectDebit;
		} else {
			throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid payment method");
		}
		// The amount and currency are only needed when the bridge checks the card with 3-D Secure.
		if (params != null) {
			data.putAll(BridgeFactory.paymentParams(params));
		}
		// Added last, so these keys replace any equal keys from the method or payment params.
		data.putAll(BridgeFactory.connectorParams(publicKey, mode, JSONP_FUNCTION));

		BridgeResponse response = new HttpClient().requestBridge(BridgeFactory.baseUrl(mode, bridgeType), data,
				HttpClient.Method.GET, JSONP_FUNCTION);

		BridgeElvResult transaction = response.getTransaction();
		BridgeDirectDebitResult processing = transaction.getProcessing();
		// Any result other than ACK fails. Without a processing block, the error text is empty.
		if (processing == null || !BridgeDirectDebitResult.RESULT_ACK.equals(processing.getResult())) {
			throw new PMError(PMError.BridgeError.UNKNOWN, processing == null ? "" : processing.getCode());
		}
		// The unique id of the accepted transaction is the token.
		BridgeCreditCardResult identification = transaction.getIdentification();
		// Without identification the token stays null, which createRunnable turns into internal
		// error #15.
		if (identification != null) {
			token = identification.getUniqueId();
		}
	}

	@Override
	protected final Runnable createRunnable(final Object listener) {
		// The cast throws for any other listener type, so such listeners are skipped.
		final PMGenerateTokenListener tokenListener = (PMGenerateTokenListener) listener;
		if (error != null) {
			final PMError failure = error;
			return new Runnable() {
				@Override
				public void run() {
					tokenListener.onGenerateTokenFailed(failure);
				}
			};
		}
		// Covers a null token and an empty unique id alike.
		if (TextUtils.isEmpty(token)) {
			return new Runnable() {
				@Override
				public void run() {
					tokenListener.onGenerateTokenFailed(new PMError(PMError.Type.INTERNAL, "Internal error #15"));
				}
			};
		}
		final String result = token;
		return new Runnable() {
			@Override
			public void run() {
				tokenListener.onGenerateToken(result);
			}
		};
	}
}
