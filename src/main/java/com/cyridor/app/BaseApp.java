/*
 * Configures the app process at startup. It sets the shared JSON mapper to ignore unknown
 * properties, then chooses server settings. The built-in host and port are used unless a JSON
 * settings file on external storage parses. The chosen settings go to ServiceSetup, and the
 * geocoder proxy is set. Only after that do lifecycle registration, base initialisation and
 * Crashlytics run.
 */
package com.cyridor.app;

import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyridor.app.base.ServerSettings;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.util.FileUtils;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.geo.GoogleProxyGeocoder;
import com.cyridor.services.ServiceSetup;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApp extends CyriDorAppBase {

	private static final String SERVER_URL = "live.dispatch.example";
	private static final int SERVER_PORT = 443;
	
	public static final String SERVER_SETTINGS_FILE = "server_settings.json";
	
	@Override
	public void onCreate() 
	{
		// Must come before fromJSON below so that extra keys in the settings file do not make
		// parsing fail.
		JSONMapper.getMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		ServerSettings settings = new ServerSettings(SERVER_URL, SERVER_PORT);
		// settings is replaced only after the read and the parse both succeed. If an IOException
		// or JSONException is thrown, the SERVER_URL/SERVER_PORT defaults stay.
		try {
			String serverSettingsFileContents = FileUtils.readFile(Environment.getExternalStorageDirectory() 
					+ "/tcsettings/" + SERVER_SETTINGS_FILE);
			JSONObject ss_json = new JSONObject(serverSettingsFileContents);
			settings = JSONMapper.fromJSON(ss_json, ServerSettings.class);
			Log.i("BaseApp", "Loaded settings from json: " + serverSettingsFileContents);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs before super.onCreate, so service endpoints are set before the base class
		// initialises.
		ServiceSetup.setup(settings.url, settings.port, settings.protocol);
		
		GoogleProxyGeocoder.setProxyAddress("https://mp1.dispatch.example");
		
		// Passing this compiles only because the base class implements ActivityLifecycleCallbacks.
		registerActivityLifecycleCallbacks(this);
																																																								
		super.onCreate();
		Fabric.with(this, new Crashlytics());		                          
	}

}
