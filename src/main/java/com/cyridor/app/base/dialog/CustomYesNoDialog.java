/*
 * Shows a two-button confirmation dialog whose title and message come from fragment arguments set
 * by the factory methods and read back when the view is built. The yes button reports through the
 * ConfirmListener given to setCallback, and the no button only dismisses. show adds nothing when a
 * fragment with the same tag is already registered.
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
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;

public class CustomYesNoDialog extends DialogFragment
{
	private Button				mYesButton;
	private Button				mNoButton;

	private TextView			mTitle;
	private TextView			mConfirmMessage;

	// Member variable to hold the callback interface
	ConfirmListener				mCallback;

	// Interface must be implemented by callback
	public interface ConfirmListener
	{
		public void OnConfirm();
	}

	/**
	 * Values go into the fragment's arguments Bundle, which travels with the fragment when the
	 * system recreates it. onCreateView reads them back under the keys "title" and
	 * "confirmMessage", so the keys here and there must match.
	 */
	public static CustomYesNoDialog newInstance(String title, String message)
	{
		CustomYesNoDialog dialog = new CustomYesNoDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("confirmMessage", message);
		dialog.setArguments(bundle);
		return dialog;
	}

	public static CustomYesNoDialog newInstance(String title, String message, String icon)
	{
		CustomYesNoDialog dialog = new CustomYesNoDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("confirmMessage", message);
		bundle.putString("icon", icon);
		dialog.setArguments(bundle);
		return dialog;
	}

	// Inflate the layout for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_custom_yesno, null);

		mTitle = (TextView) view.findViewById(R.id.dialog_custom_confirm_title);
		mTitle.setText(getArguments().getString("title"));

		mConfirmMessage = (TextView) view.findViewById(R.id.dialog_custom_confirm_message);
		mConfirmMessage.setText(getArguments().getString("confirmMessage"));

		mYesButton = (Button) view.findViewById(R.id.dialog_custom_yes_button);
		mYesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The yes handler only notifies the listener and never dismisses, so closing the
				// dialog after a confirm is up to the callback.
				if (mCallback != null)
				{
					CustomYesNoDialog.this.mCallback.OnConfirm();
				}
			}
		});

		mNoButton = (Button) view.findViewById(R.id.dialog_custom_no_button);
		mNoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomYesNoDialog.this.dismiss();
			}
		});

		return view;
	}

	/**
	 * Checks the tag first, so a repeated call with a tag already in the FragmentManager, such as
	 * from a double tap, does not stack a second copy; a different tag still adds another.
	 */
	public void show(FragmentManager fm, String a_data)
	{
		if (fm.findFragmentByTag(a_data) == null)
			super.show(fm, a_data);
	}

	public void setCallback(ConfirmListener callback)
	{
		this.mCallback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to run here, before DialogFragment installs the content view, because
		// Android rejects feature requests once content has been added.
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;
		return dialog;
	}
}
