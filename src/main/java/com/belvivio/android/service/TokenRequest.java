/*
 * ServiceRequest that asks for a payment token and requires authentication, taking the public key
 * and mode from PMService's static state. requestToken builds one, calls execute, and returns the
 * token; a null or empty token becomes an internal PMError rather than being returned.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

final class TokenRequest extends ServiceRequest {
	
	public TokenRequest(Context context, PMPaymentMethod method, PMPaymentParams params) {
		super(context, method, params);
	}
	
	@Override
	final String getPublicKey() {
		return PMService.getPublicKey();
	}

	@Override
	final PMService.ServiceMode getServiceMode() {
		return PMService.getServiceMode();
	}
	
	@Override
	protected final boolean requiresAuth() {
		return true;
	}
	
	static String requestToken(Context context, PMPaymentMethod method, PMPaymentParams params) throws PMError {
		ServiceRequest request = new TokenRequest(context, method, params);
		request.execute();
		if (TextUtils.isEmpty(request.token)) {
			throw new PMError(PMError.Type.INTERNAL, "Internal error #15");
		}
		
		return request.token;
	}
}
