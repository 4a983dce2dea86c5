/*
 * Runs a sign-up form, optionally pre-filled from a client passed in the arguments when an
 * external login supplies one. Views inside the fragment are bound in onCreateView; the controls
 * found through the activity, the listeners and the pre-fill are wired in initialize, which runs
 * from onActivityCreated once the activity layout exists. The confirm button calls submit, which
 * checks the fields in a fixed order and posts one registration request. The answer comes back
 * through handleSuccess or handleFailure, which close the progress dialog. On success a session is
 * opened, saved login prefs are cleared and the back stack is popped.
 */
package com.cyridor.app.base.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.CountrySelectionDialog;
import com.cyridor.app.base.dialog.adapter.CountryListAdapter.CountrySelectionListener;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface.Method;
import com.cyridor.services.ClientService;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CreateAccountFragment extends Fragment implements
		CountrySelectionListener, HeaderStringHolder, JSONResponseListener {
	/**
	 * Matched against the lowercased, trimmed email, so upper-case letters in the input still
	 * pass; a single-label domain such as "a@b" fails because at least one dot-separated label is
	 * required before the last one.
	 */
	private static final Pattern sRFC2822 = Pattern
			.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");

	/**
	 * Argument keys: the pre-fill client travels as a JSON string, and the token is copied into
	 * the registration request under this same key.
	 */
	public static final String EXTRA_PREFILL_CLIENT = "prefill_client";
	public static final String EXTRA_FB_TOKEN = "fb_token";

	/* Preferences Data */
	public static final String PREFS_NAME = "user";
	/**
	 * Login preference keys; handleSuccess blanks the username and password and sets remember to
	 * false after a successful sign-up.
	 */
	public static final String PREF_KEY_USERNAME = "username";
	public static final String PREF_KEY_PASSWORD = "password";
	public static final String PREF_KEY_REMEMBER = "remember";

	/* UI controls */
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private EditText mRepeatPasswordEditText;
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mPhonenumberEditText;
	private EditText mCountryEditText;
	private EditText mPromoCodeEditText;
	private View mPromoCodeView;
	
	private TextView mLicenseTextView;
	private Button mConfirmButton;
	private CheckBox mLicenseCheckBox;
	CountrySelectionDialog mCountrySelectionDialog;

	/* Utility data */
	private ProgressDialog mSubmittingDialog;
	/**
	 * Held so that onActivityCreated can pass it to initialize; set only through setSavedInstance
	 * or loadSavedInstance.
	 */
	private Bundle mSavedInstance;
	private CyriDorAppBase mApp;

	/* Server comm */
	private ClientService mClientService;
	/**
	 * Filled field by field in submit and serialized as the "client" object of the registration
	 * request.
	 */
	private BaseClient mClient;

	/* Selected country */
	private String mCountryName;
	/**
	 * Region code chosen in the country dialog; submit rejects anything shorter than two
	 * characters and uses it upper-cased as the default region for phone parsing.
	 */
	private String mCountryCode;

	/**
	 * Serializes the client to a JSON string so it fits in the argument bundle; getPrefillClient
	 * turns it back into a BaseClient when initialize runs.
	 */
	public static CreateAccountFragment newFacebookStubFragment(
			BaseClient client, String apiToken) {
		Bundle args = new Bundle();
		args.putString(CreateAccountFragment.EXTRA_PREFILL_CLIENT, client
				.toJSONObject().toString());
		args.putString(CreateAccountFragment.EXTRA_FB_TOKEN, apiToken);
		CreateAccountFragment f = new CreateAccountFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns null when the argument is absent or the JSON does not parse, and initialize then
	 * leaves the form empty.
	 */
	private BaseClient getPrefillClient(Bundle bundle) {
		BaseClient result = null;
		String clientPrefill = bundle
				.getString(CreateAccountFragment.EXTRA_PREFILL_CLIENT);
		if (clientPrefill != null) {
			try {
				result = new BaseClient();
				result.fromJSON(new JSONObject(clientPrefill));
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before the super call, and after onCreateView has bound the fragment's own
		// EditTexts that initialize configures.
		initialize(getSavedInstance());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so only the fields inside this layout can be bound here; the
		// license, country, checkbox and confirm controls are looked up through the activity
		// later.
		View view = inflater.inflate(R.layout.fragment_create_account, null);

		mEmailEditText = (EditText) view.findViewById(R.id.emailEditText);
		mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		mRepeatPasswordEditText = (EditText) view
				.findViewById(R.id.repeatPasswordEditText);
		mFirstNameEditText = (EditText) view
				.findViewById(R.id.firstNameEditText);
		mLastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
		mPhonenumberEditText = (EditText) view
				.findViewById(R.id.phoneNumberEditText);
		mPromoCodeEditText = (EditText) view
				.findViewById(R.id.promoCodeEditText);
		mPromoCodeView = view.findViewById(R.id.promoCodeView);
		return view;
	}

	/**
	 * Every step sits inside one try block, so an exception stops the remaining steps and is only
	 * printed. It does nothing while the fragment is detached. It creates a fresh BaseClient and
	 * ClientService on each call, so calling it again through loadSavedInstance drops any values
	 * submit had already stored.
	 */
	public void initialize(Bundle savedInstanceState) {
		if (getActivity() != null) {
			try {
				mApp = (CyriDorAppBase) getActivity().getApplication();
				mClient = new BaseClient();
				mClientService = new ClientService(
						mApp.getNetErrorManager());
				mEmailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				mPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				mFirstNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				mPhonenumberEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

				mLicenseTextView = (TextView) getActivity().findViewById(
						R.id.licenseTextView);
				mLicenseTextView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Builds the license page address from two string resources plus the
						// device language, for example "...?lang=fr" on a French-language device,
						// and opens it with a VIEW intent.
						String url = getResources().getString(
								R.string.cyridor_url)
								+ getResources().getString(
										R.string.passenger_license_path)
								+ "?lang="
								+ Locale.getDefault().getLanguage();

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);

						if (getResources().getBoolean(R.bool.view_animations)) {
							getActivity().overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}

				});

				// This fragment is the dialog callback, so picking a country calls
				// onCountrySelected below.
				mCountrySelectionDialog = CountrySelectionDialog.newInstance();
				mCountrySelectionDialog.setCallback(this);
				mCountryEditText = (EditText) getActivity().findViewById(
						R.id.countryEditText);
				mCountryEditText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mCountrySelectionDialog.show(getFragmentManager(),
								"dialog");
					}
				});
				mLicenseCheckBox = (CheckBox) getActivity().findViewById(
						R.id.licenseCheckBox);
				mConfirmButton = (Button) getActivity().findViewById(
						R.id.fragment_create_account_confirm);
				mConfirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						submit();
					}

				});

				// The promo code row appears only in branded builds; submit checks this same flag
				// and the row's visibility before sending a voucher code.
				mPromoCodeView.setVisibility(CyriDorAppSettings.isBranded?View.VISIBLE:View.GONE);

				// Forces entered promo codes to upper case as they are typed.
				mPromoCodeEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

				Bundle bundle = getArguments();
				if (bundle != null) {
					BaseClient preFillClient = getPrefillClient(bundle);

					if (preFillClient != null) {
						mEmailEditText.setText(preFillClient.mEmail,
								BufferType.EDITABLE);
						mFirstNameEditText.setText(preFillClient.mFirstName,
								BufferType.EDITABLE);
						mLastNameEditText.setText(preFillClient.mLastName,
								BufferType.EDITABLE);
						mPhonenumberEditText.setText(
								preFillClient.mPhoneNumber, BufferType.EDITABLE);
						// The stored country is treated as a region code: it is passed to
						// onCountrySelected as the code, and the display name is looked up in the
						// country map by its lowercased form.
						mCountryName = preFillClient.mCountry;
						if (preFillClient.mCountry != null
								&& !preFillClient.mCountry.isEmpty()) {
							onCountrySelected(
									preFillClient.mCountry,
									CountryUtils.mCountryMap
											.get(preFillClient.mCountry
													.toLowerCase()).countryName);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Always returns an empty bundle.
	 */
	public Bundle saveSavedInstance() {
		return new Bundle();
	}

	public Bundle getSavedInstance() {
		return mSavedInstance;
	}

	public void setSavedInstance(Bundle mSavedInstance) {
		this.mSavedInstance = mSavedInstance;
	}

	/**
	 * Stores the bundle, then runs the whole initialize sequence again.
	 */
	public void loadSavedInstance(Bundle savedInstance) {
		setSavedInstance(savedInstance);
		initialize(savedInstance);
	}

	/**
	 * Returns true for a null field or one at least minLength long; otherwise it shows the given
	 * message and returns false. With minLength 5, "abcd" fails and "abcde" passes. An id of 0
	 * suppresses the message.
	 */
	private boolean validateField(String field, int minLength,
			int validationErrorId) {
		boolean passed = false;
		if (field == null || field.length() >= minLength) {
			passed = true;
		} else if (validationErrorId != 0) {
			Toast.makeText(getActivity(), 
					getResources().getString(validationErrorId), Toast.LENGTH_SHORT).show();
		}
		return passed;
	}

	/**
	 * Leaving the form without an open session also logs out of Facebook, so an abandoned Facebook
	 * sign-up does not keep its login.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (!mApp.getClientSessionManager().isSessionOpen()) {
			mApp.getClientSessionManager().logoutFacebook();
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, each showing one toast: email
	 * pattern, password length of at least 5, password match, first and last name of at least 2
	 * characters, country, phone number, license checkbox. Only when every check passes is the
	 * request posted and the progress dialog shown.
	 */
	final void submit() {
		mClient.mFirstName = mFirstNameEditText.getText().toString().trim();
		mClient.mLastName = mLastNameEditText.getText().toString().trim();
		mClient.mEmail = mEmailEditText.getText().toString().trim();
		mClient.mCountry = mCountryCode;

		if (!sRFC2822.matcher(mClient.mEmail.toLowerCase()).matches()) {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.invalid_email_address),
					Toast.LENGTH_SHORT).show();
		} else {
			String password = mPasswordEditText.getText().toString();
			String repeatPassword = mRepeatPasswordEditText.getText()
					.toString();
			// The password is not trimmed, so spaces count toward the five characters and must
			// match exactly in the repeat field.
			if (validateField(password, 5,
					R.string.invalid_password_length)) {
				if (password.compareTo(repeatPassword) != 0) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.invalid_password_match),
							Toast.LENGTH_SHORT).show();
				} else if (validateField(mClient.mFirstName, 2,
						R.string.invalid_firstname_length)) {
					if (validateField(mClient.mLastName, 2,
							R.string.invalid_lastname_length)) {
						if (mClient.mCountry == null
								|| mClient.mCountry.length() < 2) {
							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.invalid_country),
									Toast.LENGTH_SHORT).show();
						} else {
							PhoneNumberUtil phoneUtil = PhoneNumberUtil
									.getInstance();
							PhoneNumber num = null;
							try {
								// Parsing uses the country as default region, so a local number
								// entered without a "+" is accepted. It is stored in E.164 form,
								// for example "0612345678" with region "FR" becomes
								// "+33612345678". A parse failure ends submit.
								num = phoneUtil.parse(mPhonenumberEditText
										.getText().toString(), mCountryCode
										.toUpperCase());
								mClient.mPhoneNumber = phoneUtil.format(num,
										PhoneNumberFormat.E164);
							} catch (Exception e) {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.invalid_phone_number),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
								return;
							}
							if (!mLicenseCheckBox.isChecked()) {
								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.must_agree_to_the_license_agreement),
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONObject data = new JSONObject();
									data.put("client",
											mClient.toJSONObject());
									Bundle bundle = getArguments();
									// The token is added only when the fragment was built with
									// one, as newFacebookStubFragment does.
									if (bundle != null
											&& bundle
													.getString(
															CreateAccountFragment.EXTRA_FB_TOKEN,
															null) != null) {
										data.put(
												CreateAccountFragment.EXTRA_FB_TOKEN,
												bundle.getString(CreateAccountFragment.EXTRA_FB_TOKEN));
									}
									data.put("pwd", password);
									data.put("api", 3);
									data.put(
											"tags",
											mApp.getClientSessionManager()
													.getSessionJSONTags());
                                    // The voucher is sent only in branded builds, with the promo
                                    // row visible and non-empty text.
                                    if (CyriDorAppSettings.isBranded  && mPromoCodeEditText.getVisibility() == View.VISIBLE  && (mPromoCodeEditText.getText().toString() != null && mPromoCodeEditText.getText().toString().length() > 0)) {
                                        data.put(
                                                "voucher_code",
                                                mPromoCodeEditText.getText().toString());
                                    }
									mClientService
											.postRegister(data, this, null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Shown after the request is started; handleSuccess and
								// handleFailure dismiss it when mSubmittingDialog is set.
								mSubmittingDialog = ProgressDialog.show(
										getActivity(),
										"",
										getResources().getString(
												R.string.Submitting_ppp), true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only registration failures are shown to the user; the error code is returned unchanged for
	 * any method.
	 */
	@Override
	public int handleFailure(String method, Object resource, int error) {
		switch (Method.getFromName(method)) {
		case POST_REGISTER:
			Toast.makeText(getActivity(),
					getResources().getString(getRegisterError(error)),
					Toast.LENGTH_SHORT).show();
			if (mSubmittingDialog != null) {
				mSubmittingDialog.dismiss();
			}
			break;
		}
		return error;
	}

	/**
	 * Keeps only the bits picked out by the mask and maps them to a message. For example 131077
	 * (0x20005) masks to 131072 and gives the user-exists message; any value not listed gives the
	 * unknown-error message.
	 */
	public Integer getRegisterError(int error) {
		// the error category is held in the masked bits of the error code
		switch (error & 0xfff0000) {
		case 65536:
			return R.string._error_wrong_api_version;
		case 131072:
			return R.string._error_user_exists;
		case 2162688:
			return R.string._error_invalid_email;
		case 2228224:
			return R.string._error_invalid_password;
		case 2293760:
			return R.string._error_invalid_first_name;
		case 2359296:
			return R.string._error_invalid_last_name;
		default:
			return R.string._error_unknown;
		}
	}

	@Override
	public void handleSuccess(String method, Object resource, JSONObject result) {
		switch (Method.getFromName(method)) {
		case POST_REGISTER:
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.clientservice_success_post_driversignup),
					Toast.LENGTH_SHORT).show();
			if (mSubmittingDialog != null)
				mSubmittingDialog.dismiss();
			
			// The session is built from the server's response before the profile is read for the
			// SMS request below.
			mApp.getClientSessionManager().createSession(result);
			
			// When verification is enabled, an SMS code is requested for the new profile's id and
			// phone number, with this fragment as the listener for the reply.
			if (CyriDorAppSettings.isVerificationRequired) {
				JSONObject request = new JSONObject();
				try {
					request.put("id",
							mApp.getClientSessionManager().getProfile().mId);
					request.put("phonenumber",
							mApp.getClientSessionManager().getProfile().mPhoneNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mClientService.postRequestSMSCode(request, this, null);	
			}
			// Clears the remembered login so stored credentials are not reused after the new
			// account is created.
			SharedPreferences.Editor editor = getActivity()
					.getSharedPreferences(PREFS_NAME, 0).edit();
			editor.putString(PREF_KEY_USERNAME, "");
			editor.putString(PREF_KEY_PASSWORD, "");
			editor.putBoolean(PREF_KEY_REMEMBER, false);
			editor.commit();
			
			((CyriDorBase)getActivity()).getSupportFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onCountrySelected(String countryCode, String countryName) {
		mCountryName = countryName;
		mCountryCode = countryCode;
		mCountryEditText.setText(mCountryName);

		String code = "";
		try {
			// Calling-code prefix for the region, for example "+33" for "FR"; it stays empty if
			// the lookup throws.
			code = "+"
					+ PhoneNumberUtil.getInstance().getCountryCodeForRegion(
							mCountryCode.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// Reparses the current number for the new region and strips the prefix, so
			// "+33612345678" is shown as "612345678".
			PhoneNumber num = phoneUtil.parse(mPhonenumberEditText.getText()
					.toString(), mCountryCode.toUpperCase());
			String numberStr = phoneUtil.format(num, PhoneNumberFormat.E164);
			numberStr = numberStr.replace(code, "");
			mPhonenumberEditText.setText(numberStr);
		} catch (Exception e) {
			// no phone number could be gathered from the auto-completed
			// information
			if (mPhonenumberEditText.getText().toString().length() < 4) {
				// When the field holds fewer than four characters and cannot be parsed, it is
				// replaced by the prefix alone and the cursor is moved to its end so typing
				// continues after it.
				mPhonenumberEditText.setText(code);
				Editable etext = mPhonenumberEditText.getText();
				Selection.setSelection(etext, etext.length());
			}
			e.printStackTrace();
		}

		ImageView countryImageView = (ImageView) getActivity().findViewById(
				R.id.countryImageView);
		try {
			// Flags are asset files named after the country code, for example "flags/fr.png"; when
			// the file cannot be opened, the image view is hidden.
			InputStream ims = getActivity().getResources().getAssets()
					.open("flags/" + mCountryCode + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(ims);
			countryImageView.setImageBitmap(bitmap);
			countryImageView.setVisibility(View.VISIBLE);
			ims.close();
		} catch (IOException ex) {
			countryImageView.setVisibility(View.GONE);
			ex.printStackTrace();
		}
		mCountrySelectionDialog.dismiss();
	}

	/**
	 * Title resource for the header shown for this screen.
	 */
	@Override
	public int getHeader() {
		return R.string.create_account;
	}
}
