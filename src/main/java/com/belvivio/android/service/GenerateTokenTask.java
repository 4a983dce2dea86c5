package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * Token generation task.
 */
final class GenerateTokenTask extends ServiceRequest {

	/**
	 * The URL and mode are fixed at construction and returned unchanged by the getters below.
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
     *         The backend URL to call.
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
     * @see com.belvivio.android.service.ServiceRequest#getUrl()
     */
	@Override
	final String getUrl() {
		return serviceUrl;
	}

    /**
     * @see com.belvivio.android.service.ServiceRequest#isAsync()
     */
    @Override
    protected final boolean isAsync() {
        // Always reports this request as not asynchronous to ServiceRequest, whatever the mode.
        return false;
    }

	/**
	 * @see com.belvivio.android.service.ServiceRequest#getMode()
	 */
	@Override
	final PMService.ServiceMode getMode() {
		return serviceMode;
	}

}
