/*
 * Validates a profile the user has edited against the session's current profile, then posts the
 * merged result to the client service. Each field is taken from the input and checked only when it
 * differs from the session copy. A failed check shows a toast and returns without sending
 * anything. A progress dialog is shown once the post is issued, and either callback dismisses it.
 * On success the session is rebuilt from the response before the caller's listener is notified.
 */
package com.cyridor.app.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.services.ClientService;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateHelper {
	/**
	 * The address is lowercased before matching, so upper-case input still passes these
	 * lowercase-only character classes.
	 */
	private static final Pattern sRFC2822 = Pattern
			.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");

	private ClientService clientService;
	ClientSessionManager sessionManager;

	ProgressDialog submittingDialog;

	Activity activity;

	public ProfileUpdateHelper(Activity activity, NetErrorHandler errorHandler, ClientSessionManager sessionManager) {
		this.activity = activity;
		clientService = new ClientService(errorHandler);
		this.sessionManager = sessionManager;
	}

	public void submit(BaseClient profile, JSONResponseListener externalListener) {

		// newProfile starts as a copy of the session's profile; the comparisons below are against it.
		BaseClient actualProfile = sessionManager.getProfile();
		BaseClient newProfile = new BaseClient();

		newProfile.mId = actualProfile.mId;
		newProfile.mFirstName = actualProfile.mFirstName;
		newProfile.mLastName = actualProfile.mLastName;
		newProfile.mEmail = actualProfile.mEmail;
		newProfile.mCountry = actualProfile.mCountry;
		newProfile.mPhoneNumber = actualProfile.mPhoneNumber;

		// The comparisons call equals on the input's value, so the input's email, first name, last
		// name and phone number must be non-null.
		if (profile.mEmail.equals(actualProfile.mEmail) == false) {
			newProfile.mEmail = profile.mEmail;

			if (sRFC2822.matcher(newProfile.mEmail.toLowerCase()).matches() == false) {
				Toast.makeText(activity, activity.getString(R.string.invalid_email_address), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		if (profile.mFirstName.equals(actualProfile.mFirstName) == false) {
			newProfile.mFirstName = profile.mFirstName;

			if (validateField(newProfile.mFirstName, 2, R.string.invalid_firstname_length) == false) {
				return;
			}

		}

		if (profile.mLastName.equals(actualProfile.mLastName) == false) {
			newProfile.mLastName = profile.mLastName;
			if (validateField(newProfile.mLastName, 2, R.string.invalid_lastname_length) == false) {
				return;
			}

		}

		// A null country in the input keeps the session's country without any check.
		if (profile.mCountry != null) {
			if (profile.mCountry.equals(actualProfile.mCountry) == false) {
				newProfile.mCountry = profile.mCountry;
				if (newProfile.mCountry == null || newProfile.mCountry.length() < 2) {
					Toast.makeText(activity, activity.getString(R.string.invalid_country), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		if (newProfile.mCountry != null && newProfile.mCountry.length() > 0) {
			try {

				String formatted_number_prefix = "+"
						+ PhoneNumberUtil.getInstance().getCountryCodeForRegion(newProfile.mCountry.toUpperCase());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A changed number is parsed with the merged country as its region and stored in E.164
		// form. For example, "(514) 555-0100" with region "CA" becomes "+15145550100". A parse
		// error is caught and reported as an invalid phone number, and so is a null country,
		// because its toUpperCase throws.
		if (profile.mPhoneNumber.equals(actualProfile.mPhoneNumber) == false) {
			newProfile.mPhoneNumber = profile.mPhoneNumber;

			PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

			try {
				String formatted_number = phoneNumberUtil.format(
						phoneNumberUtil.parse(newProfile.mPhoneNumber, newProfile.mCountry.toUpperCase()),
						PhoneNumberUtil.PhoneNumberFormat.E164);

				newProfile.mPhoneNumber = formatted_number;

			} catch (Exception e) {
				Toast.makeText(activity, activity.getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}

		}

		try {
			JSONObject postJson = new JSONObject();
			postJson.put("client", newProfile.toJSONObject());
			postJson.put("api", 3);
			postJson.put("tags", sessionManager.getSessionJSONTags());

			clientService.postUpdateProfile(postJson, new JSONResponseListener() {
				public void handleSuccess(String method, Object ticket, JSONObject response) {

					Toast.makeText(activity, activity.getString(R.string.clientservice_success_post_profileupdate),
							Toast.LENGTH_SHORT).show();
					if (submittingDialog != null) {
						submittingDialog.dismiss();
					}

					sessionManager.updateSession(response);
					sessionManager.createSession(response);

					if (externalListener != null) {
						externalListener.handleSuccess(method, ticket, response);
					}

				}

				public int handleFailure(String method, Object ticket, int statusCode) {

					Toast.makeText(activity, activity.getString(R.string.clientservice_error_post_profileupdate),
							Toast.LENGTH_SHORT).show();
					if (submittingDialog != null) {
						submittingDialog.dismiss();
					}
					// When a caller's listener is given, it decides the returned status; otherwise
					// the status passes through unchanged.
					if (externalListener != null) {
						return externalListener.handleFailure(method, ticket, statusCode);
					}
					return statusCode;
				}

			}, null);

			submittingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.Submitting_ppp), true);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false and shows the toast only for a non-null field shorter than minLength. A null
	 * field passes, and a toastId of 0 suppresses the toast. For example, with minLength 2, "A"
	 * fails and "Al" passes.
	 */
	private boolean validateField(String field, int minLength, int toastId) {
		boolean ok = true;
		if (field != null && field.length() < minLength) {

			if (toastId != 0) {
				Toast.makeText(activity, activity.getString(toastId), Toast.LENGTH_SHORT).show();
			}
			ok = false;
		}
		return ok;
	}

}
