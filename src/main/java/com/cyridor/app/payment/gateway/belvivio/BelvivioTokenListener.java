/*
 * Delivers the SDK's asynchronous token result to the request that registerCard left pending, then
 * clears registerCallback and userProfile so that another request can start. Results that arrive
 * when no callback is stored are ignored.
 */
package com.cyridor.app.payment.gateway.belvivio;

import android.util.Log;

import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.service.PMError;
import com.cyridor.app.payment.gateway.TokenDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

class BelvivioTokenListener implements PMGenerateTokenListener {

	final Belvivio belvivio;
	
	BelvivioTokenListener(Belvivio belvivio)
	{
		this.belvivio = belvivio;
	}
	
	@Override
	public void onGenerateTokenFailed(PMError error) {
		if (belvivio.registerCallback != null) {
			Log.d("Belvivio", "http: " + error.getHttpCode() + " bridge: " + error.getBridgeError());
			// The caller gets an exception with an empty message; the HTTP and bridge codes only
			// reach the log.
			belvivio.registerCallback.onFailure(new Exception(""));
			belvivio.registerCallback = null;
			belvivio.userProfile = null;
		}
		
	}

	@Override
	public void onGenerateToken(String token) {
		if (belvivio.registerCallback != null) {
			try
			{
				// Uses the profile saved when the request was made, and the finally block below
				// clears the pending state even when building the JSON fails.
				JSONObject tokenJson = TokenDataBuilder.buildFromToken(belvivio.userProfile, token, Belvivio.GATEWAY);
				belvivio.registerCallback.onSuccess(tokenJson);
			}
			catch(JSONException e)
			{
				belvivio.registerCallback.onFailure(e);
			}
			finally
			{
				belvivio.registerCallback = null;
				belvivio.userProfile = null;
			}
		}
	}
}
