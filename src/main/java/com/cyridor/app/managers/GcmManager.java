package com.cyridor.app.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.protocol.json.JSONNotificationInterface;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device for push messages and supplies the registration ID for notification
 * requests.
 */
public class GcmManager implements JSONNotificationInterface,
		JSONResponseListener {

	CyriDorAppBase mApp;

	public GcmManager(CyriDorAppBase app) {
		mApp = app;
		// Writes a static field from an instance constructor, so every instance shares the last
		// value read.
		PROJECT_NUMBER = mApp.getResources().getString(R.string.gcm_project_number);
	}

	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	static final String TAG = "GCMDEBUG";
	static String PROJECT_NUMBER;
	static GoogleCloudMessaging gcm;
	static String regid;

	public void register(Activity activity) {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices(activity)) {
			gcm = GoogleCloudMessaging.getInstance(mApp);
			// An empty result means no stored ID or one saved under another app version; both
			// trigger a fresh registration.
			regid = getRegistrationId(mApp);

			if (regid.isEmpty()) {
				this.registerInBackground();
			} else {
				Log.d(TAG, getRegid());
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mApp);
					}
					// Runs off the main thread because registration blocks on the network.
					regid = gcm.register(PROJECT_NUMBER);
					// On failure the stored ID is left as it was and only the message changes.
					msg = "Device registered, registration ID=";

					storeRegistrationId(mApp, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d(TAG, msg + getRegid());
			}
		}.execute(null, null, null);
	}

	public final static String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	final void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	public static String getRegid() {
		return regid;
	}

	public static void setRegid(String regid) {
		GcmManager.regid = regid;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		Log.i(TAG, "Registration found.");
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file name is the simple class name of Activity.
		return context.getSharedPreferences(Activity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static String getPackageName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public JSONObject getNotifyJSON() throws JSONException {
		JSONObject jso = new JSONObject();
		// Until registration finishes regid is null and these methods return an empty object.
		if (regid != null) {
			// Platform code 1 is sent with the registration ID as data.
			jso.put("platform", 1);
			jso.put("data", regid);
		}
		return jso;
	}

	public JSONObject getAppNotifyJSON() throws JSONException {
		JSONObject jso = new JSONObject();
		if (regid != null) {
			jso.put("key", regid);
		}
			return jso;
	}

	@Override
	public void handleSuccess(String method, Object cookie, JSONObject json) {

	}

	@Override
	public int handleFailure(String method, Object cookie, int errorcode) {
		return 0;
	}
}
