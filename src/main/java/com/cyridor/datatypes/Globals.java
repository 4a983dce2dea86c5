/*
 * Holds app-wide settings. It owns a DebugPreferences and caches two user preferences from the
 * default shared preferences: whether to store recent calls and whether to store recent locations.
 * Its listener rereads both on construction and after any preference change.
 */
package com.cyridor.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyridor.taxisaintjean.app.R;

public class Globals implements SharedPreferences.OnSharedPreferenceChangeListener {
	public DebugPreferences mDebugPreferences;
	private Context mContext = null;
	private SharedPreferences mPreferences = null;
	private boolean mLowBandwidth = false;
	private boolean mStoreRecentCalls = true;
	private boolean mStoreRecentLocation = true;
	
	public Globals(Context context) {
		// The debug preferences register their own listener, so both objects refresh independently
		// on the same change.
		mDebugPreferences = new DebugPreferences(context);
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		refreshPreferences();
	}
	
	public boolean getLowBandwidth() {
		return mLowBandwidth;
	}
	
	public boolean getStoreRecentCalls() {
		return mStoreRecentCalls;
	}
	
	public boolean getStoreRecentLocation() {
		return mStoreRecentLocation;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		refreshPreferences();
	}
	
	private String getResourceString(int id) {
		return mContext.getResources().getString(id); 
	}
	
	private void refreshPreferences() {
		// Reset on every refresh and never read from preferences, so getLowBandwidth returns
		// false.
		mLowBandwidth = false;
		// Both flags default to true when their keys are unset.
		mStoreRecentCalls = mPreferences.getBoolean(getResourceString(R.string.pref_key_storerecentcall), true);
		mStoreRecentLocation = mPreferences.getBoolean(getResourceString(R.string.pref_key_storerecentlocation), true);
	}
}
