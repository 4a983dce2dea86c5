/*
 * Base for fragments that receive Google API events from their host activity. It refuses any other
 * host, registers itself as a listener on attach and unregisters on detach. As a result, the
 * activity holds a reference to it only while it is attached.
 */
package com.cyridor.app.base.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyridor.app.base.activity.GoogleAPIActionBarActivity;
import com.cyridor.app.base.activity.GoogleAPIActionBarActivity.GoogleAPIEventListener;

public abstract class GoogleAPIFragment extends Fragment implements GoogleAPIEventListener {
	
	/**
	 * Non-null only between onAttach and onDetach.
	 */
	private GoogleAPIActionBarActivity mActivity;
	
	public GoogleAPIActionBarActivity getGoogleAPIActionBarActivity() {
		return mActivity;
	}

	@Override
	public void onAttach(Activity activity) {
		// Attaching to any other activity type throws, so subclasses can rely on
		// getGoogleAPIActionBarActivity returning this type while attached.
		if (!(activity instanceof GoogleAPIActionBarActivity))
			throw new IllegalStateException(this.getClass().getSimpleName() + " must be attached to a GoogleAPIActionBarActivity.");
		
		mActivity = (GoogleAPIActionBarActivity) activity;
		mActivity.addListener(this);
		
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Unregistered before the reference is cleared, so no events reach the fragment after it
		// leaves the activity.
		mActivity.removeListener(this);
		mActivity = null;
		
		super.onDetach();
	}
}
