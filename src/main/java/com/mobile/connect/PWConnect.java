package com.mobile.connect;

import android.content.Context;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.provider.PWProvider;
import com.mobile.connect.provider.async.AsyncProvider;
import com.mobile.connect.util.ResourceUtil;

/**
 * Entry point of the PaymentSDK.
 * 
 */
public class PWConnect {
	
	public static final String CONNECT_VERSION = ResourceUtil.getVersion();

	/**
	 * Sets up the provider with the default asynchronous execution mode.
	 * 
	 * @param context
	 *            The application context.
	 * 
	 * @param mode
	 *            The desired environment for transactions.
	 * 
	 * @param identifier
	 *            The api identifier.
	 * 
	 * @param applicationIdentifiers
	 *            Contains the application identifier.
	 * 
	 * @throws PWException
	 *             Gets thrown when initialization failed.
	 * 
	 * @return PWProvider instance.
	 */
	public static PWProvider getProvider(final Context context, final PWProviderMode mode, final String identifier, final String... applicationIdentifiers) throws PWException {

		// A blank identifier such as "   " is rejected the same way as null, so whitespace-only
		// credentials never reach the provider.
		if (identifier == null || identifier.trim().length() == 0)
			throw new PWException(PWError._getInitCredentialsError());
		
		// Only the first application identifier is used, and it must be exactly 32 characters
		// after trimming; any extra identifiers are ignored.
		if (applicationIdentifiers == null || applicationIdentifiers.length == 0 || applicationIdentifiers[0].trim().length() != 32)
			throw new PWException(PWError._getInitCredentialsError());

		// The trimmed application identifier is passed on, so surrounding spaces in the caller's
		// value do not count towards the 32 characters.
		return new AsyncProvider(context, mode, identifier, applicationIdentifiers[0].trim());
	}

	/**
	 * Supported environments for transactions.
	 */
	public enum PWProviderMode {

		/**
		 * Real environment.
		 */
		LIVE,
		
		/**
		 * Test environment.
		 */
		TEST,
	}
}
