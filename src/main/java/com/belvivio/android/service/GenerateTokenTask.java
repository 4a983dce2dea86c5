package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * Token generation task.
 */
final class GenerateTokenTask extends ServiceRequest {

	/**
	 * The key and mode are fixed at construction and returned unchanged by the getters below.
	 */
	private String serviceUrl;
	private PMService.ServiceMode serviceMode;
	
    /**
     * Constructor.
     *
     * @param ctx
     *         The current context.
     * @param pm
     * 		   The payment method.
     * @param pp
     * 		   The payment params.
     * @param url
     *         The public key to generate the token with.
     * @param mode
     * 		   The service mode in which to generate the token.
     */
    public GenerateTokenTask (final Context ctx, final PMPaymentMethod pm, final PMPaymentParams pp, final String url, final PMService.ServiceMode mode) {
        // The payment method and params are handed to ServiceRequest. Only the URL and mode are
        // kept here.
        super(ctx, pm, pp);
        this.serviceUrl = url;
        this.serviceMode = mode;
    }

    /**
     * @see com.belvivio.android.service.ServiceRequest#getPublicKey()
     */
	@Override
	final String getPublicKey() {
		return serviceUrl;
	}

    /**
     * @see com.belvivio.android.service.ServiceRequest#requiresAuth()
     */
    @Override
    protected final boolean requiresAuth() {
        // The key and mode come from the caller, so this request never needs an initialized service.
        return false;
    }

	/**
	 * @see com.belvivio.android.service.ServiceRequest#getServiceMode()
	 */
	@Override
	final PMService.ServiceMode getServiceMode() {
		return serviceMode;
	}

}
