/*
 * Shows a profile edit form, fills it from the profile held by the client session manager, and
 * sends the edited values through ProfileUpdateHelper. onCreate builds the helper, and
 * onActivityCreated then calls initialize, which finds the views through the activity, wires the
 * clicks, copies the stored profile into the fields and calls refresh to show the flag and calling
 * code. The country is kept in mCountryCode and mCountryName, which initialize, onCountrySelected,
 * refresh and submit all read or write.
 */
package com.cyridor.app.base.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.CountrySelectionDialog;
import com.cyridor.app.base.dialog.adapter.CountryListAdapter.CountrySelectionListener;
import com.cyridor.app.managers.ProfileUpdateHelper;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.taxisaintjean.app.R;

import java.io.IOException;
import java.io.InputStream;

public class UpdateProfileFragment extends Fragment implements CountrySelectionListener, HeaderStringHolder
{
	private Bundle mSavedInstance;

	private Button mSubmitButton;

	private CyriDorAppBase mApp;

	private ProfileUpdateHelper profileUpdateHelper;

	private EditText mFirstNameEditText, mLastNameEditText, mEmailEditText, mPhoneNumberEditText, mPhoneNumberCodeEditText, mCountryEditText;

	/**
	 * Used both as the asset name under "flags/" and, upper-cased, as the region passed to
	 * PhoneNumberUtil.
	 */
	private String mCountryCode;// Country code for sending to the server
	private String mCountryName;// Name of the country

	/**
	 * A new dialog is created on each tap of the country field, and onCountrySelected dismisses
	 * that latest instance.
	 */
	CountrySelectionDialog mCountrySelectionDialog;

	/**
	 * Returns a fragment instance of {@link UpdateProfileFragment}
	 *
	 * @return {@link UpdateProfileFragment}
	 */
	public static UpdateProfileFragment newInstance()
	{
		UpdateProfileFragment fragment = new UpdateProfileFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// No parent is passed, so the view is not attached here; the framework attaches the
		// returned view to the container.
		View content = inflater.inflate(R.layout.fragment_update_profile, null);
		return content;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This local hides the field mApp, so the field stays null until initialize assigns it.
		CyriDorAppBase mApp = ((CyriDorAppBase) getActivity().getApplication());
		// The helper is built here, before any view exists, so it is ready when the submit button
		// is pressed.
		profileUpdateHelper = new ProfileUpdateHelper(getActivity(), mApp.getNetErrorManager(), mApp.getClientSessionManager());
	}

	/**
	 * Reads mCountryCode and mCountryName and redraws the flag, the country field and the
	 * calling-code field; a missing flag asset throws IOException, which hides the flag image.
	 */
	public void refresh()
	{
		ImageView flagImageView = (ImageView) getActivity().findViewById(R.id.countryImageView);

		try
		{
			InputStream is = null;
			is = getActivity().getResources().getAssets().open("flags/" + mCountryCode + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			flagImageView.setImageBitmap(bitmap);
			flagImageView.setVisibility(View.VISIBLE);
			is.close();
		} catch (IOException e)
		{
			flagImageView.setVisibility(View.GONE);
			e.printStackTrace();
		}

		if (mCountryName != null)
		{
			mCountryEditText.setText(mCountryName);
		}

		// Example: code "fr" becomes region "FR", getCountryCodeForRegion gives 33, and the field
		// shows "+33"; libphonenumber returns 0 for an unknown region, giving "+0".
		if (mCountryCode != null && mCountryCode.length() > 0)
		{
			try
			{
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				String CountryID = mCountryCode.toUpperCase();
				int countryCode = phoneUtil.getCountryCodeForRegion(CountryID);
				String callingCode = "+" + countryCode;
				mPhoneNumberCodeEditText.setText(callingCode);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views are looked up through the activity, so this must run after the fragment's view is
	 * attached; any exception ends the whole block early and leaves the form partly filled.
	 */
	public void initialize(Bundle savedInstanceState)
	{
		if (getActivity() != null)
		{
			try
			{
				mApp = ((CyriDorAppBase) getActivity().getApplication());
				mEmailEditText = (EditText) getActivity().findViewById(R.id.emailEditText);
				mFirstNameEditText = (EditText) getActivity().findViewById(R.id.firstNameEditText);
				mLastNameEditText = (EditText) getActivity().findViewById(R.id.lastNameEditText);
				mCountryEditText = (EditText) getActivity().findViewById(R.id.countryEditText);
				mPhoneNumberEditText = (EditText) getActivity().findViewById(R.id.phoneNumberEditText);
				mPhoneNumberCodeEditText = (EditText) getActivity().findViewById(R.id.phoneNumberCodeEditText);
				mSubmitButton = (Button) getActivity().findViewById(R.id.submitButton);
				mSubmitButton.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View arg0)
					{
						submit();
					}
				});
				mCountryEditText.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v)
					{
						mCountrySelectionDialog = CountrySelectionDialog.newInstance();
						mCountrySelectionDialog.setCallback(UpdateProfileFragment.this);
						mCountrySelectionDialog.show(getFragmentManager(), "COUNTRY_SELECT");
					}

				});
				BaseClient profile = mApp.getClientSessionManager().getProfile();
				if (profile.mEmail != null)
				{
					mEmailEditText.setText(profile.mEmail);
				}

				if (profile.mFirstName != null)
				{
					mFirstNameEditText.setText(profile.mFirstName);
				}

				if (profile.mLastName != null)
				{
					mLastNameEditText.setText(profile.mLastName);
				}

				if (profile.mCountry != null && (profile.mCountry.isEmpty() == false))
				{
					// A code that is not a key of CountryUtils.mCountryMap leaves the country name
					// unset.
					if (CountryUtils.mCountryMap.get(profile.mCountry) != null)
					{
						mCountryName = CountryUtils.mCountryMap.get(profile.mCountry).countryName;
					}
					// The code is kept even when it has no map entry, so the flag and calling code
					// can still be shown without a name.
					mCountryCode = profile.mCountry;
				}

				if (profile.mPhoneNumber != null)
				{
					mPhoneNumberEditText.setText(profile.mPhoneNumber);
				}

				String callingCode = "";
				try
				{
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					// A null profile.mCountry throws here; the exception is caught and callingCode
					// stays "".
					int countryCode = phoneUtil.getCountryCodeForRegion(profile.mCountry.toUpperCase());
					callingCode = "+" + countryCode;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					// Removes every occurrence of the calling code, e.g. "+33612345678" with "+33"
					// becomes "612345678"; with "" the text is unchanged.
					String phoneNumber = mPhoneNumberEditText.getText().toString().replace(callingCode, "");
					mPhoneNumberEditText.setText(phoneNumber);
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}

				refresh();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Runs initialize before super, passing the bundle given to setSavedInstance rather than
		// the framework's savedInstanceState.
		initialize(getSavedInstance());
		super.onActivityCreated(savedInstanceState);
	}

	public Bundle getSavedInstance()
	{
		return mSavedInstance;
	}

	public void setSavedInstance(Bundle savedInstance)
	{
		this.mSavedInstance = savedInstance;
	}

	/**
	 * Builds a fresh BaseClient from the trimmed field texts; the country comes from mCountryCode,
	 * not from the text in the country field.
	 */
	final void submit()
	{
		/**
		 * Hide virtual keyboard if any.
		 */
		View view = getActivity().getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		BaseClient profile = new BaseClient();
		profile.mFirstName = mFirstNameEditText.getText().toString().trim();
		profile.mLastName = mLastNameEditText.getText().toString().trim();
		profile.mEmail = mEmailEditText.getText().toString().trim();
		profile.mCountry = mCountryCode;
		// The phone field holds the number after initialize stripped the calling code, so the
		// number is sent without that prefix.
		profile.mPhoneNumber = mPhoneNumberEditText.getText().toString().trim();
		profileUpdateHelper.submit(profile, null);
	}

	@Override
	public void onCountrySelected(String CountryCode, String Country)
	{
		this.mCountryName = Country;
		this.mCountryCode = CountryCode;
		// Draws the flag for the new code at once; refresh below loads the same asset again and
		// also updates the name and calling code.
		ImageView flagImageView = (ImageView) getActivity().findViewById(R.id.countryImageView);
		try
		{
			InputStream is;
			is = getActivity().getResources().getAssets().open("flags/" + this.mCountryCode + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			flagImageView.setImageBitmap(bitmap);
			flagImageView.setVisibility(View.VISIBLE);
			is.close();
		} catch (IOException e)
		{
			flagImageView.setVisibility(View.GONE);
			e.printStackTrace();
		}
		// Relies on the dialog having been stored by the country field's click listener before
		// this callback runs.
		mCountrySelectionDialog.dismiss();
		refresh();
	}

	@Override
	public int getHeader()
	{
		// String resource that HeaderStringHolder callers use as this screen's header.
		return R.string.update_profile;
	}
}
