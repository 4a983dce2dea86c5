package com.cyridor.web;

import com.cyridor.devicetracker.datatypes.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for plain JSON web APIs: a GET of the service URL followed by a path, whose reply body is
 * one JSON object. Unlike JSONTCService there is no retcode; any parsed reply is a success.
 */
public abstract class JSONWebService
{
	protected final String mServiceURL;
	protected final NetErrorHandler mNetErrorHandler;

	protected JSONWebService(String serviceURL, NetErrorHandler errorHandler)
	{
		mServiceURL = serviceURL;
		mNetErrorHandler = errorHandler;
	}

	protected void doGet(String path, JSONResponseListener listener, Object userData)
	{
		// The path is appended as given, so it must carry its own separator and encoding.
		HttpGet get = new HttpGet(mServiceURL + path);
		get.setHeader("Cache-Control", "no-cache");
		HTTPManager.getInstance().executeRequest(get, new JSONWebResponseHandler(path, userData, listener));
	}

	/**
	 * Parses the reply on the sender thread and reports it on the manager's Handler.
	 */
	class JSONWebResponseHandler implements HTTPManager.HTTPResponseListener
	{
		final String mPath;
		final Object mUserData;
		final JSONResponseListener mListener;
		JSONObject mJSON;
		int mResult;

		JSONWebResponseHandler(String path, Object userData, JSONResponseListener listener)
		{
			mPath = path;
			mUserData = userData;
			mListener = listener;
		}

		public int setResponse(HttpResponse response, int reason)
		{
			mJSON = null;
			// A non-zero reason, a status other than 200, or an IOException all leave
			// TRANSFERERROR.
			mResult = Result.TRANSFERERROR;
			if (reason == 0 && response != null && response.getStatusLine().getStatusCode() == 200)
			{
				try
				{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					response.getEntity().writeTo(os);
					String body = os.toString("UTF-8");
					os.close();
					// Valid JSON that is not an object, such as an array, also gives
					// MALFORMEDREPLY.
					mJSON = new JSONObject(body);
					mResult = Result.OK;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					mResult = Result.MALFORMEDREPLY;
				}
			}
			return mResult;
		}

		public void handleResponse()
		{
			// Runs on the Handler after setResponse, and reads the fields set there.
			if (mResult == Result.OK)
			{
				mListener.handleSuccess(mPath, mUserData, mJSON);
			}
			else
			{
				mNetErrorHandler.onError(mResult);
				mNetErrorHandler.displayError(mListener.handleFailure(mPath, mUserData, mResult));
			}
		}
	}
}
