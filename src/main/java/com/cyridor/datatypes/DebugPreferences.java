/*
 * Caches the debug "live call" flag from the default shared preferences. It reads the flag once in
 * the constructor and again whenever the registered listener reports a change. getLiveCall returns
 * the cached value, which is true when the key is unset.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyridor.taxisaintjean.app.R;

public class DebugPreferences implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private Context mContext = null;
	SharedPreferences mPreferences = null;
	private boolean mLiveCall = true;

	public DebugPreferences(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Shared preferences keep listeners only weakly, so this object must stay referenced for
		// refreshes to continue.
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		refreshPreferences();
	}

	public boolean getLiveCall() {
		return mLiveCall;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// A change to any key triggers a full reread, not only a change to the live call key.
		refreshPreferences();
	}

	private String getResourceString(int id) {
		return mContext.getResources().getString(id);
	}

	private void refreshPreferences() {
		mLiveCall = mPreferences.getBoolean(
				getResourceString(R.string.pref_debug_key_livecall), true);
	}
}
