package com.mobile.connect.listener;

import com.mobile.connect.provider.PWTransaction;

/**
 * Receives the token obtained by a token transaction.
 */
public interface PWTokenObtainedListener {

	/**
	 * The token has been obtained.
	 * 
	 * @param token
	 *            The token, prefixed with its token type, e.g. "cc.".
	 * @param transaction
	 *            The transaction that obtained the token.
	 */
	void obtainedToken(String token, PWTransaction transaction);
}
