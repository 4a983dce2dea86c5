package com.belvivio.android.listener;

import com.belvivio.android.service.PMError;

/**
 * Receives the outcome of a token generation request: either the token or the failure reason.
 */
public interface PMGenerateTokenListener {

	/**
	 * Called with the token if it was successfully generated. 
	 * @param token token of payment.
	 */
	public void onGenerateToken( String token );
	
	/**
	 * Called if the token wasn't generated. 
	 * @param reason reason why token wasn't generated.
	 */
	public void onGenerateTokenFailed( PMError reason );
	
}
