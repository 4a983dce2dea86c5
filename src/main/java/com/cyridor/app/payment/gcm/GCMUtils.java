/*
 * Registers the device with Google Cloud Messaging after confirming Google Play Services is
 * usable. registerGCM runs the blocking register call on an AsyncTask and keeps the result in the
 * static regid, sharing one lazily created GoogleCloudMessaging instance across calls.
 * checkPlayServices shows the Play Services error dialog for recoverable errors and otherwise only
 * logs.
 */
package com.cyridor.app.payment.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMUtils
{

	/**
	 * Sender ID passed to GoogleCloudMessaging.register.
	 */
	static String PROJECT_NUMBER="YOUR_GCM_SENDER_ID";
		
	static final String TAG = "GCMUtils";

	/**
	 * Request code for the Play Services error dialog's result.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	static GoogleCloudMessaging gcm;
	static String regid;

	public static void registerGCM(final Context context)
	{
		if(checkPlayServices(context))
		{
	        // register does network I/O and blocks, so it runs in doInBackground; an IOException
	        // is only logged and regid keeps its previous value.
	        new AsyncTask<Void, Void, String>()
	        {
	        	
	            @Override
	            protected String doInBackground(Void... params )
	            {
	                String msg = "";
	                try
	                {
	                    if (gcm == null)
	                    {
	                        gcm = GoogleCloudMessaging.getInstance(context);
	                    }
	                    regid = gcm.register(PROJECT_NUMBER);
	                    msg = "Device registered, registration ID=" + regid;
	                    Log.i("GCM", msg);
	                } 
	                catch (IOException ex)
	                {
	                    msg = "Error :" + ex.getMessage();
	                    Log.i("GCM" , "Error: " + ex.getMessage());
	                }
	                return msg;
	            }
	        }.execute(new Void[] { null, null, null });
		}
		else
		{
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
    }

    public static boolean checkPlayServices(Context context)
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                // The context is cast to Activity here, so a recoverable error with a non-Activity
                // context throws ClassCastException.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
            	Log.i(TAG, "This device is not supported.");
            }
            // Returns false for recoverable and unsupported cases alike, so registerGCM skips
            // registration either way.
            return false;
        }
        return true;
    }
}
