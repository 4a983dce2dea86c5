/*
 * Maps SDK bridge error codes to string resource ids for user messages. Lookup is by exact code
 * only.
 */
package com.cyridor.app.payment.gateway.belvivio;

import com.cyridor.taxisaintjean.app.R;

import java.util.HashMap;

public class ErrorMapper {

	HashMap<Integer, Integer> mErrorStrings = new HashMap<Integer, Integer>();
	
	public ErrorMapper() {
		mErrorStrings.put( 0x30_0000, R.string.card_blacklisted);
		mErrorStrings.put( 0x40_0000, R.string.gateway_deny );
		mErrorStrings.put( 0x50_0000, R.string.ip_blacklisted);
		mErrorStrings.put( 0x10_0000, R.string.gateway_error );
		mErrorStrings.put( 0x60_0000, R.string.bank_deny);
	}
	
	public boolean contains(int bridgeError)
	{
		return mErrorStrings.containsKey(bridgeError);
	}
	
	public int get(int bridgeError)
	{
		// Call contains first: for an unknown code the map returns null, and unboxing it to int
		// throws NullPointerException.
		return mErrorStrings.get(bridgeError);
	}
	
}
