/*
 * Collects an email address and passes it to an EmailSubmitListener when OK is tapped. The OK
 * handler leaves the dialog open, so closing it after a submit falls to the listener or the close
 * button. Closing sends no notification. show adds the dialog only when no fragment with the given
 * tag is registered.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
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

public class ForgotPasswordDialog extends DialogFragment
{
	private Button				mCloseButton;
	private Button				mOkButton;
	EditText					mEmailEditText;

	// Member variable to hold the callback interface
	EmailSubmitListener			mCallback;

	// Interface must be implemented by callback
	public interface EmailSubmitListener
	{
		public void onEmailSubmitted(String a_email);
	}

	public void setEmailSubissionListener(final EmailSubmitListener callback)
	{
		mCallback = callback;
	}

	public static ForgotPasswordDialog newInstance()
	{
		ForgotPasswordDialog dialog = new ForgotPasswordDialog();
		return dialog;
	}

	// Inflate the layout for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_forgot_password, null);

		mEmailEditText = (EditText) view.findViewById(R.id.dialog_forgot_password_email);

		mCloseButton = (ButtonMaterial) view.findViewById(R.id.dialog_forgot_password_close_button);
		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ForgotPasswordDialog.this.dismiss();
			}
		});

		mOkButton = (Button) view.findViewById(R.id.dialog_forgot_password_ok_button);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mCallback != null)
				{
					// Passes the raw text, which may be empty; no format check happens here.
					mCallback.onEmailSubmitted(mEmailEditText.getText().toString());
				}
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Requested before DialogFragment sets the content view, since Android refuses window
		// features after content is added.
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;
		return dialog;
	}

	public void show(FragmentManager fm, String a_data)
	{
		if (fm.findFragmentByTag(a_data) == null)
			super.show(fm, a_data);
	}
}
