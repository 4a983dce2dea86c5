/*
 * Base for JSON services that send a method name and a JSON data object to a URL supplied by the
 * subclass, either as GET query parameters or as a POST body, through the shared HTTPManager
 * queue. Each request gets a JSONResponseHandler: its setResponse parses the reply on a sender
 * thread, and its handleResponse later calls the caller's listener. A result of 0 goes to
 * handleSuccess; anything else goes to onError, then handleFailure, then displayError. One static
 * usage monitor counts the sends and outcomes of every service.
 */
package com.cyridor.web;

import android.util.Log;

import com.cyridor.devicetracker.datatypes.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONTCService
{
	NetErrorHandler mErrorHandler;

	static JSONMethodUsageMonitor usageMonitor = new JSONMethodUsageMonitor();
	
	public static JSONMethodUsageMonitor getUsageMonitor(){
		return usageMonitor;
	}
	
	protected abstract String getServiceURL();

	/**
	 * Constructor
	 * 
	 * @param errorhandler
	 *            the error handler.
	 */
	protected JSONTCService(NetErrorHandler errorhandler)
	{
		mErrorHandler = errorhandler;
	}

	protected void doGet(String method, JSONObject data, JSONResponseListener responselistener, Object errlistener)
	{
		try
		{
			// The method is appended as given while the data is URL-encoded, so {} becomes %7B%7D;
			// the tcs_ timestamp makes each URL unique so no cached reply is reused.
			String url = getServiceURL() + "?get=" + method + "&data=" + URLEncoder.encode(data.toString(), "UTF-8")+"&tcs_=" + Long.toString(System.currentTimeMillis());
			
			HttpGet get = new HttpGet(url);
			get.setHeader("Cache-Control", "no-cache"); 
			JSONResponseHandler handler = new JSONResponseHandler(method, errlistener, responselistener, get);
			HTTPManager.getInstance().executeRequest(get, handler);
			
		
			// A GET has no body, so its request is counted with 0 sent bytes.
			usageMonitor.markSend(method, 0);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	protected void doPost(String method, JSONObject data, JSONResponseListener responselistener, Object errlistener)
	{
		{
			try
			{

				JSONObject json = new JSONObject();
				json.put("method", method);
				json.put("data", data);
				HttpPost post = new HttpPost(getServiceURL() + "?tcs_=" + Long.toString(System.currentTimeMillis()));
				post.setHeader("Cache-Control", "no-cache"); 

				String jsonString=json.toString();
				StringEntity entity = new StringEntity(jsonString,"UTF-8");
				
				post.setEntity(entity);

				JSONResponseHandler handler = new JSONResponseHandler(method, errlistener, responselistener, post);
				HTTPManager.getInstance().executeRequest(post, handler);
				
				// The body is counted by the entity's length in UTF-8 bytes.
				usageMonitor.markSend(method, entity.getContentLength());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles requests asynchronously. Response listeners should implement the
	 * JSONResponseListener interface.
	 */
	class JSONResponseHandler implements HTTPManager.HTTPResponseListener
	{
		JSONResponse mResponse;
		String mMethod;
		Object mUserData;
		JSONResponseListener mListener;

		
		HttpRequest mHttpRequest;

		public JSONResponseHandler(String method, Object userData, JSONResponseListener listener, HttpRequest httpRequest)
		{
			mResponse = new JSONResponse();
			mMethod = method;
			mUserData = userData;
			mListener = listener;
			mHttpRequest = httpRequest;
		}

		/**
		 * Called when a response is received.
		 */
		public int setResponse(HttpResponse response, int reason)
		{
			// Reset on each call, because a GET may be answered twice, and after failed attempts
			// the sender calls this again with no response.
			mResponse.mResult = 0;

			// A non-200 status, a non-zero reason or a missing response skips parsing and ends as
			// a network error, 32768; so does an IOException while reading the body.
			if (reason == 0 && response != null && response.getStatusLine().getStatusCode() == 200)
				try
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				response.getEntity().writeTo(os);
				String respData = os.toString();
				os.close();

				JSONObject json = new JSONObject(respData);
				mResponse = new JSONResponse(json);
				if (!Result.isOK(mResponse.mResult))
				{
					Log.d("JSONTCService", "rest error:\n" + mHttpRequest.getRequestLine().getUri()+" : "+mMethod + "\n" + json.toString(2));
				}
				
				usageMonitor.markSuccess(mMethod,response.getEntity().getContentLength());
				// Returns 0 even when retcode is non-zero, since the server did answer; only
				// malformed or missing replies ask for another attempt.
				return 0;
			}
			catch (IOException ignore)
			{
				ignore.printStackTrace();
			}
			catch (JSONException ignore)
			{
				// Malformed reply.
				mResponse.mResult |= 16384;
				usageMonitor.markFailure(mMethod,0);
				// A reply that is not valid JSON is flagged 16384, and the non-zero return lets a
				// GET be tried once more.
				return 16384;
			}
			// Network error.
			mResponse.mResult |= 32768;
			usageMonitor.markFailure(mMethod,0);
			return 32768;
		}

		/**
		 * Called when a request is answered.
		 */
		public void handleResponse()
		{
			if (mResponse.mResult == 0)
			{
				mListener.handleSuccess(mMethod, mUserData, mResponse.mData);
			}
			else
			{
				mErrorHandler.onError(mResponse.mResult);
				// The listener's return value, not the original result, is passed to displayError,
				// so returning 0 hides the toasts while onError has already notified subscribers.
				int local_result = mListener.handleFailure(mMethod, mUserData, mResponse.mResult);
				mErrorHandler.displayError(local_result);
			}
		}
	}
}
