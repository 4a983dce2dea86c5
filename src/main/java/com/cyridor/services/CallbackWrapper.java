/*
 * Carries the outcome of one request from the sender thread to the Handler thread: setResponse or
 * setError fill it before it is posted, and run then picks the listener method from what was
 * stored.
 */
package com.cyridor.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable posted back to a Handler when a request has finished.
 * Passes the parsed JSON response, or the error, on to the ResponseListener.
 * @see AsyncSender
 *
 */
public class CallbackWrapper implements Runnable {
    private JSONObject jsonResponse;
    private ResponseListener callback;
    /**
     * Holds an AsyncSender error code; 0 means no transport error.
     */
    private int mError = 0;
    private String method;
    private Object mUserData;


	public CallbackWrapper(String method, Object userData, ResponseListener callback) {
		this.callback = callback;
		this.method = method;
		this.mUserData = userData;
	}

	public void run() {
		// With no callback the result is dropped.
		if(callback!=null) {
			// A read or parse failure leaves jsonResponse null while mError stays 0, so the
			// listener still gets onRequestFailed, with code 0.
			if(mError!=0 || jsonResponse==null) {
				callback.onRequestFailed(method, mUserData, mError);
			}
			else {
				callback.onResponseReceived(method,mUserData,jsonResponse);
			}
		}
	}

	public void setResponse(HttpResponse response) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			response.getEntity().writeTo(stream);
			
			// Decoded with the platform default charset.
			String data = stream.toString();
			
			
			jsonResponse = new JSONObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void setError(int errorType) {
		mError=errorType;
	}
}
