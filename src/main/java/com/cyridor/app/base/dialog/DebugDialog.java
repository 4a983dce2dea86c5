/*
 * Lets a tester pick a dispatch server, a company id, a provider index and a retain flag, then
 * hands them to the application's debugging manager. onCreate fetches the application object
 * first, and onCreateView uses the manager's current server and retain flag plus the branded ids
 * in CyriDorAppSettings to preset the controls. OK passes the chosen values to toggleOn, the reset
 * button calls toggleOff, and both then dismiss.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.taxisaintjean.app.R;

public class DebugDialog extends DialogFragment
{
	private Button		mCancelButton;
	private Button		mOkButton;
	EditText			mCidEditText;
	EditText			mPidEditText;
	private RadioButton	mProductionRadioButton;
	RadioButton			mRCRadioButton;
	RadioButton			mTestRadioButton;
	CheckBox			mRetainCheckBox;

	/**
	 * Assigned in onCreate, which the fragment lifecycle runs before onCreateView, so the view
	 * code and click handlers can use it.
	 */
	CyriDorAppBase	mApp;

	public static DebugDialog newInstance()
	{
		return new DebugDialog();
	}

	// Inflate the layout for the fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_debug, null);

		mProductionRadioButton = (RadioButton) view.findViewById(R.id.dialog_debug_test_server_production);
		mRCRadioButton = (RadioButton) view.findViewById(R.id.dialog_debug_test_server_rc);
		mTestRadioButton = (RadioButton) view.findViewById(R.id.dialog_debug_test_server_test);

		// Production is the default. The prefix checks below override it, and a null server or one
		// matching neither prefix leaves production checked.
		mProductionRadioButton.setChecked(true);

		if (mApp.getDebuggingManager().getDebugServer() != null)
		{
			if (mApp.getDebuggingManager().getDebugServer().startsWith("live-t1"))
			{
				mTestRadioButton.setChecked(true);
			}
			else if (mApp.getDebuggingManager().getDebugServer().startsWith("live-rc"))
			{
				mRCRadioButton.setChecked(true);
			}
		}

		mCidEditText = (EditText) view.findViewById(R.id.dialog_debug_company_id);
		// Only positive ids are shown, so zero or a negative value leaves the field empty.
		if (CyriDorAppSettings.brandedCompanyId > 0)
		{
			mCidEditText.setText(Integer.toString(CyriDorAppSettings.brandedCompanyId));
		}

		mPidEditText = (EditText) view.findViewById(R.id.dialog_debug_provider_index);
		if (CyriDorAppSettings.brandedProviderIdx > 0)
		{
			mPidEditText.setText(Integer.toString(CyriDorAppSettings.brandedProviderIdx));
		}

		mCancelButton = (Button) view.findViewById(R.id.dialog_debug_button_reset);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mApp.getDebuggingManager().toggleOff();
				DebugDialog.this.dismiss();
			}
		});

		mOkButton = (Button) view.findViewById(R.id.dialog_debug_button_ok);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1 stays as the value sent when a field is empty or not a whole number, because
				// the parse throws and the exception is swallowed; for example "12a" gives -1
				// while "12" gives 12.
				int cid = -1;
				int pid = -1;

				try
				{
					cid = Integer.parseInt(mCidEditText.getText().toString());
				}
				catch (Exception e)
				{
				}
				try
				{
					pid = Integer.parseInt(mPidEditText.getText().toString());
				}
				catch (Exception e)
				{
				}

				// When production is selected, server stays null and toggleOn receives null rather
				// than a host name.
				String server = null;
				if (mTestRadioButton.isChecked())
				{
					server = "live-t1.dispatch.example";
				}
				else if (mRCRadioButton.isChecked())
				{
					server = "live-rc.dispatch.example";
				}

				// mRetainCheckBox is looked up after this listener is attached, but clicks only
				// arrive after onCreateView has returned, so it is assigned by then.
				mApp.getDebuggingManager().toggleOn(server, cid, pid, mRetainCheckBox.isChecked());

				DebugDialog.this.dismiss();
			}
		});

		// Preset from the manager so the retain choice shown matches what is currently stored.
		mRetainCheckBox = (CheckBox) view.findViewById(R.id.dialog_debug_retain_settings);
		mRetainCheckBox.setChecked(mApp.getDebuggingManager().getRetain());

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Cast to the application class; this fails if the application is not a CyriDorAppBase.
		mApp = (CyriDorAppBase) getActivity().getApplicationContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;
		return dialog;
	}

	/**
	 * Same tag check as the other dialogs: nothing is added while a fragment with this tag exists.
	 */
	public void show(FragmentManager fm, String a_data)
	{
		if (fm.findFragmentByTag(a_data) == null)
			super.show(fm, a_data);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

}
