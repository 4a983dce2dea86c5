/*
 * Asks the user for a password and reports the outcome through FacebookConfirmListener. OK hands
 * the entered text to onPasswordSubmitted, and closing the dialog any other way leads to onCancel.
 * The submitted flag links the two paths, so onDismiss can tell a dismissal that followed OK from
 * a cancel. The listener must be set with setCallbackListener before the user acts, or neither
 * path reports anything.
 */
package com.cyridor.app.base.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.taxisaintjean.app.R;

@SuppressLint("SimpleDateFormat")
public class FacebookConfirmDialogFragment extends DialogFragment
{
	private Button			mCloseButton;
	private Button			mOkButton;
	EditText				mPasswordEditText;

	/**
	 * Only the OK handler sets this, just before it dismisses; onDismiss reads it to avoid calling
	 * onCancel after a submit.
	 */
	boolean					submitted	= false;

	// Member variable to hold the callback interface
	FacebookConfirmListener	mCallback;

	// Interface must be implemented by callback
	public interface FacebookConfirmListener
	{
		public void onPasswordSubmitted(String a_password);

		public void onCancel();
	}

	public void setCallbackListener(final FacebookConfirmListener callback)
	{
		mCallback = callback;
	}

	public static FacebookConfirmDialogFragment newInstance()
	{
		return new FacebookConfirmDialogFragment();
	}

	// Inflate the layout for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_facebook_confirm, null);

		mPasswordEditText = (EditText) view.findViewById(R.id.dialog_facebook_confirm_password);

		mCloseButton = (ButtonMaterial) view.findViewById(R.id.dialog_facebook_confirm_button);
		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FacebookConfirmDialogFragment.this.dismiss();
			}
		});

		mOkButton = (Button) view.findViewById(R.id.dialog_forgot_password_ok_button);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Must be set before dismiss, because dismiss leads to onDismiss, which would
				// otherwise report a cancel as well.
				submitted = true;
				if (mCallback != null)
				{
					mCallback.onPasswordSubmitted(mPasswordEditText.getText().toString());
				}
				FacebookConfirmDialogFragment.this.dismiss();
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;
		return dialog;
	}

	public void show(FragmentManager fm, String a_data)
	{
		if (fm.findFragmentByTag(a_data) == null)
			super.show(fm, a_data);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Reached after the close button or the back key as well as after OK. Only the submitted
		// flag keeps onCancel from firing after a submit, so each dismissal reports once at most.
		if (mCallback != null && !submitted)
		{
			mCallback.onCancel();
		}
		super.onDismiss(dialog);
	}
}
