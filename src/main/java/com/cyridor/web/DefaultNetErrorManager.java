package com.cyridor.web;

import android.content.Context;
import android.widget.Toast;

import com.cyridor.devicetracker.datatypes.Result;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows toasts for network errors and forwards error events to subscribed
 * listeners.
 */
public class DefaultNetErrorManager implements NetErrorHandler {
	Context mContext;
	ArrayList<NetErrorListener> mListeners;
	HashMap<Integer, ToastWrapper> mToasts;

	public DefaultNetErrorManager(Context context, ResourceProxy resources) {
		mListeners = new ArrayList<NetErrorListener>();
		mToasts = new HashMap<Integer, ToastWrapper>();
		mContext = context;
		// Toasts are keyed by the single error bit they report: 2 login, 4 permission, 0x4000
		// malformed reply, 0x8000 network error.
		mToasts.put(2, new ToastWrapper(Toast.makeText(context,
				resources.getString(ResourceProxy.StringId.nologin), Toast.LENGTH_SHORT)));
		mToasts.put(4, new ToastWrapper(Toast.makeText(context,
				resources.getString(ResourceProxy.StringId.nopermission), Toast.LENGTH_SHORT)));

		mToasts.put(32768, new ToastWrapper(Toast.makeText(context,
				resources.getString(ResourceProxy.StringId.networkerror), Toast.LENGTH_SHORT)));
		mToasts.put(16384, new ToastWrapper(Toast.makeText(context,
				"malformed reply", Toast.LENGTH_SHORT)));

	}

	/**
	 * Checks the error field for error flags set, and deals with them
	 * accordingly.
	 */
	public void onError(int error) {
		// Only the low 16 bits carry the flags checked here.
		error &= 0xffff;

		// onError only notifies listeners; toasts are left to displayError.
		if (Result.isSet(error, 2)) {
			notifyEvent(2);
		}

		if (Result.isSet(error, 16)) {
			notifyEvent(16);
		}

		if (Result.isSet(error, 4)) {
			notifyEvent(4);
		}
	}

	public void displayError(int error) {
		error &= 0xffff;

		if (Result.isSet(error, 2)) {
			showToast(error & 2);
		}

		if (Result.isSet(error, 16)) {
			notifyEvent(16);
		}

		if (Result.isSet(error, 4)) {
			showToast(error & 4);
		}
		// A malformed reply and a network error are never both shown; the malformed reply toast
		// wins.
		if (Result.isSet(error, 16384)) {
			showToast(error & 0x4000);
		} else if (Result.isSet(error, 32768)) {
			showToast(error & 0x8000);
		}
	}

	/**
	 * Keys with no toast registered, such as 16, are silently ignored.
	 */
	private void showToast(int key) {
		ToastWrapper wrapper = mToasts.get(key);
		if (wrapper != null)
			wrapper.stamp(System.currentTimeMillis());
	}

	public void subscribe(NetErrorListener listener) {
		// A listener is held at most once, so repeated subscribe calls do not cause duplicate
		// events.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unsubscribe(NetErrorListener listener) {
		mListeners.remove(listener);
	}

	private void notifyEvent(int error) {
		for (NetErrorListener l : mListeners) {
			l.onNetErrorEvent(error);
		}
	}

	public interface NetErrorListener {
		public void onNetErrorEvent(int error);

		public void onNetTransferErrorEvent();
	}

	public interface ResourceProxy
	{
		public String getString(StringId id);

		/**
		 * String resource mapping.
		 */
		public enum StringId {

			/*
			 * Alert the user that they must log in.
			 */
			nologin,
			
			/*
			 * The user does not have the right permissions.
			 */
			nopermission,
			
			/*
			 * Network error.
			 */
			networkerror
		}
	}

	/**
	 * A class containing and updating information about a Toast. This is used so
	 * that we can prevent Toasts from spamming the user.
	 */
	class ToastWrapper {
		Toast mToast;
		long mLastShown;

		/**
		 * Wraps the given toast; it is shown at most once every 15 seconds.
		 */
		public ToastWrapper(Toast toast) {
			mToast = null;
			mLastShown = 0;
			mToast = toast;
		}

		public void stamp(long time) {
			// The same toast is shown at most once per 15 seconds; because mLastShown starts at 0,
			// the first stamp always shows it.
			if (time - mLastShown > 15000) {
				mToast.show();
				mLastShown = time;
			}
		}

	}
}
