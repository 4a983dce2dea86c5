/*
 * Provides UI helpers that act on the most recently registered activity: an ordered set of
 * back-button catchers, cached image display options, tag-keyed progress and error dialogs, and
 * toasts. Progress and error dialogs share one map keyed by tag, so showing a dialog under a tag
 * first hides whatever is stored there. hideProgressDialog both dismisses the dialog and stops any
 * dot animation. Dialogs appear and are recorded only while a registered top activity exists and
 * is not finishing, so registerTopActivity has to be called before they can show.
 */
package com.cyridor.app.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InterfaceManager {

	/**
	 * Newest catcher sits at index 0, so it is asked first.
	 */
	private ArrayList<BackButtonCatcher> mCatchers = new ArrayList<BackButtonCatcher>();

	private final String mAnimationString = "...";

	/**
	 * Holds at most one dialog per tag, covering both progress and error dialogs.
	 */
	private HashMap<String, AlertDialogWrapper> mAlertDialogs = new HashMap<String, AlertDialogWrapper>();

	/**
	 * Built lazily on the first request and reused afterwards.
	 */
	private DisplayImageOptions sDisplayImageOptions = null;

	Activity mTopActivity;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this manager.
	 */
	Handler mRunnableHandler = new Handler();

	public InterfaceManager() {

	}

	public void registerBackButtonCatcher(BackButtonCatcher catcher) {
		if (!mCatchers.contains(catcher)) {
			mCatchers.add(0, catcher);
		}
	}

	public void unregisterBackButtonCatcher(BackButtonCatcher catcher) {
		mCatchers.remove(catcher);
	}

	public DisplayImageOptions getDisplayImageOptions() {
		if (sDisplayImageOptions == null) {
			sDisplayImageOptions = new DisplayImageOptions.Builder()
					.delayBeforeLoading(0).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}

		return sDisplayImageOptions;
	}

	public boolean catchesBackButton() {
		try {
			for (BackButtonCatcher bbc : mCatchers) {
				// Stops at the first catcher that consumes the press. An exception from a catcher
				// is printed and the method reports false.
				if (bbc.onCatchBackButton()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void registerTopActivity(Activity activity) {
		mTopActivity = activity;
	}

	public boolean hasTopActivity() {
		// A finishing activity counts as absent, so no dialog is shown on it.
		return mTopActivity != null && !mTopActivity.isFinishing();
	}

	public void showProgressDialog(String tag, String message,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		showProgressDialog(tag, message, cancelable, listener, null);
	}

	public void showProgressDialog(String tag, String message,
			boolean cancelable, DialogInterface.OnCancelListener listener,
			String materialAwesome) {
		// Replaces any dialog under the same tag, which also cancels that dialog's animation.
		AlertDialogWrapper adw = mAlertDialogs.get(tag);
		if (adw != null) {
			hideProgressDialog(tag);
		}

		if (hasTopActivity()) {
			
			TextMaterial txt = null;

			View v;
			// A non-null materialAwesome selects the layout with an extra icon text view. Both
			// layouts share the message view.
			if (materialAwesome != null) {
				v = mTopActivity.getLayoutInflater().inflate(
						R.layout.alert_dialog_progress_material, null);
				txt = (TextMaterial) v
						.findViewById(R.id.alert_dialog_progress_text_material_info);
				txt.setText(materialAwesome);
			} else {
				v = mTopActivity.getLayoutInflater().inflate(
						R.layout.alert_dialog_progress_text, null);
			}

			TextView tv = (TextView) v
					.findViewById(R.id.alert_dialog_progress_text_view_info);
			tv.setText(message);

			AlertDialog alert = new AlertDialog.Builder(mTopActivity).setCancelable(
					cancelable).setOnCancelListener(listener).setView(v)
					.create();

			alert.show();

			final AlertDialogWrapper wrapper = new AlertDialogWrapper();
			wrapper.message = message;
			wrapper.dialog = alert;
			wrapper.infoTextView = tv;
			wrapper.infoTextMaterial = txt;
			// Cycles the trailing dots after the message every 500 ms
			wrapper.animationRunnable = new Runnable() {

				@Override
				public void run() {
					// Shows the first animationStep dots after the message. animationStep starts
					// at 0, so the first tick shows the bare message.
					wrapper.infoTextView
							.setText(wrapper.message
									+ mAnimationString.substring(0,
											wrapper.animationStep));
					// Cycles 0, 1, 2, 3, 0 because "..." has length 3 and the modulus is 4.
					wrapper.animationStep = (wrapper.animationStep + 1)
							% (mAnimationString.length() + 1);
					// Reschedules itself, so it keeps running until hideProgressDialog removes its
					// callbacks.
					mRunnableHandler.postDelayed(wrapper.animationRunnable, 500);

				}

			};

			mRunnableHandler.postDelayed(wrapper.animationRunnable, 500);

			// Stored only when the dialog was actually shown; without a top activity the tag stays
			// empty.
			mAlertDialogs.put(tag, wrapper);
		}
	}

	public void hideProgressDialog(String tag) {
		AlertDialogWrapper adw = mAlertDialogs.get(tag);
		if (adw != null) {
			// Skips dismissing when there is no usable activity, but the entry is removed and the
			// animation stopped either way.
			if (hasTopActivity()) {
				if (adw.dialog != null) {
					adw.dialog.dismiss();
				}
			}
			// Error dialogs have no runnable, so this check lets the same method hide both kinds.
			if (adw.animationRunnable != null) {
				mRunnableHandler.removeCallbacks(adw.animationRunnable);
			}

			mAlertDialogs.remove(tag);
		}
	}

	/**
	 * Shows an error message under a tag, in the same way as the progress dialogs: a dialog
	 * already shown under the tag is hidden first, and the OK button hides this one. A title of 0
	 * shows no title.
	 */
	public void showErrorDialog(final String tag, String message, int titleResId,
			boolean cancelable) {
		AlertDialogWrapper adw = mAlertDialogs.get(tag);
		if (adw != null) {
			hideProgressDialog(tag);
		}

		// With no usable activity, nothing is shown or stored.
		if (hasTopActivity()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mTopActivity)
					.setCancelable(cancelable).setMessage(message)
					.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideProgressDialog(tag);
						}

					});
			if (titleResId != 0) {
				builder.setTitle(titleResId);
			}
			AlertDialog alert = builder.create();
			alert.show();

			// Recorded under the tag so a later show or hide for that tag can dismiss it.
			AlertDialogWrapper wrapper = new AlertDialogWrapper();
			wrapper.message = message;
			wrapper.dialog = alert;
			mAlertDialogs.put(tag, wrapper);
		}
	}

	public void showToast(final String message) {
		mRunnableHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs on the handler's thread and uses whatever activity is registered when the
				// post executes.
				Toast.makeText(mTopActivity, message, Toast.LENGTH_LONG).show();
			}

		});
	}

	public class AlertDialogWrapper {

		public String message;
		public AlertDialog dialog;
		public TextView infoTextView;
		public TextMaterial infoTextMaterial;
		public Runnable animationRunnable;
		/**
		 * Number of dots to show next, always between 0 and the length of the dot string.
		 */
		public int animationStep;

	}

	public interface BackButtonCatcher {
		/**
		 * Returning true marks the press as handled and stops later catchers from being asked.
		 */
		public boolean onCatchBackButton();
	}

}
