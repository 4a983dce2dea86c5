/*
 * Forwards card registration and removal, listing registered cards, payment request, state,
 * receipt and history, accepting and denying payments, public key and processor data calls to the
 * payment service path. Each method passes the caller's JSONObject unchanged as the body, together
 * with the listener and user data, so callers build the whole request themselves. Register,
 * unregister, accept and deny go through doPost; the other methods go through doGet.
 */
package com.cyridor.services;

import com.cyridor.devicetracker.protocol.json.JSONCardPayInterface;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONTCService;
import com.cyridor.web.NetErrorHandler;

import org.json.JSONObject;

public class PaymentService extends JSONTCService implements JSONCardPayInterface {
	
	public PaymentService(NetErrorHandler errorHandler) {
		super(errorHandler);
	}

	@Override
	protected String getServiceURL() {
		// All requests from this service go to the payment path resolved by ServiceSetup.
		return ServiceSetup.getURL("/TaxiServer/payment");
	}

	/**
	 * The request object is sent as built; nothing here adds or checks fields.
	 */
	public void doRegisterCard(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_REGISTER_CARD.name, clientRequest, response, userData);
	}

	public void doUnRegisterCard(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_UNREGISTER_CARD.name, clientRequest, response, userData);
	}

	public void doGetRegisteredCards(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		// The listing uses GET with the same caller-built body as registration.
		doGet(Method.GET_REGISTERED_CARD.name, clientRequest, response, userData);
	}

	public void getPaymentRequest(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PAYMENT_REQUEST.name, clientRequest, response, userData);
	}

	public void getPaymentState(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PAYMENT_STATE.name, clientRequest, response, userData);
	}

	public void getPaymentReceipt(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PAYMENT_RECEIPT.name, clientRequest, response, userData);
	}

	public void doAcceptPayment(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		// Accept and deny both use POST and differ only in the method name.
		doPost(Method.POST_ACCEPT_PAYMENT.name, clientRequest, response, userData);
	}

	public void doDenyPayment(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doPost(Method.POST_DENY_PAYMENT.name, clientRequest, response, userData);
	}

	public void getPaymentHistory(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PAYMENT_HISTORY.name, clientRequest, response, userData);
	}

	/**
	 * The public key is requested like any other read, with a caller-built body.
	 */
	public void getPublicKey(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PUBLIC_KEY.name, clientRequest, response, userData);
	}

	public void getProcessorData(JSONObject clientRequest,
			JSONResponseListener response, Object userData) {
		doGet(Method.GET_PROCESSOR_DATA.name, clientRequest, response, userData);
	}

	
	
}
