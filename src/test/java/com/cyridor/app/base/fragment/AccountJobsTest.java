/*
 * Drives the app's account screens under Robolectric, against the server that AppHarness runs.
 * Each test launches the main activity, taps through the drawer and forms with the private
 * helpers, then polls with AppHarness.waitUntil until the session, the top fragment, a toast or an
 * alert matches. Accounts a test needs beforehand are made straight on the server, by
 * registerOnServer over HTTP or through StandinAccount; Facebook users come from facebookUser. The
 * static CyriDorAppSettings.isVerificationRequired flag is shared by every test, so it is saved
 * before and put back after each one. tap, dialogView and fragment run AppHarness.idle, so queued
 * UI work is done before the next step.
 */
package com.cyridor.app.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.steps.Screens;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.taxisaintjean.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The account jobs from the app's start against the server stand-in: create an account, sign in, phone
 * verification, password reset, profile update and sign out, and sign-in with Facebook (a new rider, and one
 * whose e-mail has an account), each tapped through as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountJobsTest {
	private static final AtomicInteger sCounter = new AtomicInteger();

	/**
	 * Value of the static verification flag as found before the test; restoreSettings writes it
	 * back.
	 */
	private boolean mVerificationRequired;

	/**
	 * Runs before each test, so that a test which sets isVerificationRequired cannot leave it set
	 * for the tests that follow.
	 */
	@Before
	public void keepSettings() {
		mVerificationRequired = CyriDorAppSettings.isVerificationRequired;
	}

	@After
	public void restoreSettings() {
		CyriDorAppSettings.isVerificationRequired = mVerificationRequired;
	}

	@Test
	public void createAccountAsksForTheSmsCodeWhenVerificationIsNeeded() throws Exception {
		FragmentActivity activity = launch();
		// Set after launch and before the form is submitted. keepSettings already saved the prior
		// value, so this change ends with the test.
		CyriDorAppSettings.isVerificationRequired = true;
		String email = newEmail("create");
		View form = fillNewAccount(activity, email);
		// France was picked in fillNewAccount through the country dialog, and the field shows the
		// chosen name.
		assertEquals("France", ((TextView) form.findViewById(R.id.countryEditText)).getText().toString());
		tap(form.findViewById(R.id.fragment_create_account_confirm));

		// The session opens only once the server has replied, so the test polls rather than
		// asserting straight after the tap.
		AppHarness.waitUntil("the new account's session", () -> sessions().isSessionOpen());
		assertEquals(email, sessions().getProfile().mEmail);
		// The form's "06 12 34 56 78", with France picked, is expected in the profile as
		// "+33612345678": spaces and the leading 0 gone, the +33 code in front.
		assertEquals("+33612345678", sessions().getProfile().mPhoneNumber);
		// smsCode returns null until a message holding a standalone four-digit group has reached
		// this number.
		AppHarness.waitUntil("the SMS code", () -> smsCode("+33612345678") != null);
		AppHarness.waitUntil("the verification screen", () -> top(activity) instanceof VerificationFragment);
	}

	@Test
	public void createAccountWithTheReferralCodeAFriendShared() throws Exception {
		// A referral code is read from another account's vouchers reply on the server, the code of
		// its referral_campaign object, as a friend would pass it on.
		String code = StandinAccount.register(AppHarness.server()).call("user", "vouchers", new JSONObject())
				.getJSONObject("referral_campaign").getString("code");
		FragmentActivity activity = launch();
		View form = fillNewAccount(activity, newEmail("referred"));
		// Typed after fillNewAccount and before the confirm tap, so it is sent with the
		// registration.
		type(form, R.id.promoCodeEditText, code);
		tap(form.findViewById(R.id.fragment_create_account_confirm));

		AppHarness.waitUntil("the new account's session", () -> sessions().isSessionOpen());
		// The new account is expected to hold exactly one voucher once the referral is applied.
		AppHarness.waitUntil("the friend's voucher", () -> sessions().getVoucherManager().getVoucherCount() == 1);
	}

	@Test
	public void createAccountIsRefusedWithoutTheLicenceBox() {
		FragmentActivity activity = launch();
		View form = fillNewAccount(activity, newEmail("nolicence"));
		// the licence box unticked again
		tap(form.findViewById(R.id.licenseCheckBox));
		tap(form.findViewById(R.id.fragment_create_account_confirm));

		// The refusal is the app's own toast, checked right after the tap with no waiting.
		assertEquals(activity.getString(R.string.must_agree_to_the_license_agreement), ShadowToast.getTextOfLatestToast());
		// progressShown scans every dialog shown during the test, so a progress dialog that opened
		// and closed would still count as a submission.
		assertFalse("nothing was submitted", progressShown());
	}

	@Test
	public void signInWithEmailAndPassword() throws Exception {
		// The account exists on the server before launch, with password secret1, and the app has
		// not seen it yet.
		String email = registerOnServer("signin", "+33612345678", "fr");
		FragmentActivity activity = launch();

		signIn(activity, email, "secret1");

		AppHarness.waitUntil("the session", () -> sessions().isSessionOpen());
		// The first name comes from the server's profile, which registerOnServer set to Anna.
		assertEquals("Anna", sessions().getProfile().mFirstName);
		// Signed in, the My account row must be drawn at full alpha and the Sign in row must be
		// gone from the drawer.
		AppHarness.waitUntil("the signed-in drawer",
				() -> drawerRowEnabled(activity, R.string.My_account) && !drawerShows(activity, R.string.Sign_in));
		// Remember me, on by default, keeps the e-mail and not the password.
		SharedPreferences remembered = activity.getSharedPreferences(SigninFragment.PREFS_NAME, 0);
		assertEquals(email, remembered.getString(SigninFragment.PREF_KEY_USERNAME, null));
		assertEquals("", remembered.getString(SigninFragment.PREF_KEY_PASSWORD, ""));
	}

	@Test
	public void wrongPasswordShowsTheAppsError() throws Exception {
		String email = registerOnServer("wrongpwd", "+33612345678", "fr");
		FragmentActivity activity = launch();

		signIn(activity, email, "not-the-password");

		// The expected text is the app's string resource, not text taken from the server's reply.
		String expected = activity.getString(R.string.error_wrong_password);
		AppHarness.waitUntil("the wrong password message", () -> {
			// shownAlertMessage gives null while no plain alert is showing, so the poll keeps
			// going until the alert appears.
			return expected.equals(shownAlertMessage());
		});
		assertFalse(sessions().isSessionOpen());
	}

	@Test
	public void emptyEmailOrPasswordIsRefusedBeforeAnyCall() {
		FragmentActivity activity = launch();
		openDrawerItem(activity, R.string.Sign_in);

		// Both fields are looked up from the window's decor view and cleared.
		type(activity.getWindow().getDecorView(), R.id.emailEditText, "");
		type(activity.getWindow().getDecorView(), R.id.passwordEditText, "");
		// On the sign-in screen, the view with id createAccountButton submits the e-mail and
		// password; signIn taps it too.
		tap(activity.findViewById(R.id.createAccountButton));
		// With both fields empty, both messages come in one toast, the e-mail message first and
		// the password message after a newline.
		assertEquals(activity.getString(R.string.must_enter_email) + "\n" + activity.getString(R.string.must_enter_password),
				ShadowToast.getTextOfLatestToast());

		type(activity.getWindow().getDecorView(), R.id.emailEditText, "someone@example.com");
		tap(activity.findViewById(R.id.createAccountButton));
		// With the e-mail present, only the password message remains.
		assertEquals(activity.getString(R.string.must_enter_password), ShadowToast.getTextOfLatestToast());

		// idle lets any queued work run, so a call started by either tap would have shown its
		// progress dialog before this check.
		AppHarness.idle();
		assertFalse("no sign-in progress: no call was made", progressShown());
		assertFalse(sessions().isSessionOpen());
	}

	@Test
	public void verifyThePhoneWithTheCodeTheServerSent() throws Exception {
		String phone = "+33698765432";
		String email = registerOnServer("verify", phone, "fr");
		FragmentActivity activity = launch();
		CyriDorAppSettings.isVerificationRequired = true;

		signIn(activity, email, "secret1");
		// With the flag set, the test expects signing in to end on the verification screen rather
		// than a plain session.
		AppHarness.waitUntil("the verification screen", () -> top(activity) instanceof VerificationFragment);
		View screen = top(activity).getView();
		// The screen splits the profile's +33698765432 into the code +33 and the national part
		// 698765432.
		assertEquals("+33", ((TextView) screen.findViewById(R.id.activity_verification_phone_code_text_view)).getText().toString());
		assertEquals("698765432", ((TextView) screen.findViewById(R.id.activity_verification_phone_edit_text)).getText().toString());

		// OK with the number as shown asks for a code to be sent to it.
		tap(screen.findViewById(R.id.activity_verification_phone_ok_button));
		// The code entry layout is visible at once after the tap, before any server reply is
		// awaited.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_verification_full_linear_layout).getVisibility());
		AppHarness.waitUntil("the SMS code", () -> smsCode(phone) != null);

		// The code read from the server's last SMS to this number is typed back.
		type(screen, R.id.activity_verification_code_edit_text, smsCode(phone));
		tap(screen.findViewById(R.id.fragment_verification_ok_button));
		AppHarness.waitUntil("the verified number", () -> activity.getString(R.string.number_has_been_verified).equals(ShadowToast.getTextOfLatestToast()));
		// The verified state is expected in the session's profile as well as in the toast.
		assertEquals(BaseClient.VerificationStatus.verified, sessions().getProfile().mPhoneStatus);
	}

	@Test
	public void aNumberChangedOnTheScreenIsTheOneVerified() throws Exception {
		String email = registerOnServer("renumber", "+33698765432", "fr");
		FragmentActivity activity = launch();
		CyriDorAppSettings.isVerificationRequired = true;

		signIn(activity, email, "secret1");
		AppHarness.waitUntil("the verification screen", () -> top(activity) instanceof VerificationFragment);
		View screen = top(activity).getView();
		// as a soft keyboard types: the text changes with no key event
		type(screen, R.id.activity_verification_phone_edit_text, "698765433");
		tap(screen.findViewById(R.id.activity_verification_phone_ok_button));

		// The code must reach +33698765433, the edited number, and not the registered one.
		AppHarness.waitUntil("the SMS code at the new number", () -> smsCode("+33698765433") != null);
		// The profile's number is expected to follow the number that was verified.
		assertEquals("+33698765433", sessions().getProfile().mPhoneNumber);
	}

	@Test
	public void aWrongSmsCodeIsRejected() throws Exception {
		String phone = "+33611112222";
		String email = registerOnServer("badcode", phone, "fr");
		FragmentActivity activity = launch();
		CyriDorAppSettings.isVerificationRequired = true;

		signIn(activity, email, "secret1");
		AppHarness.waitUntil("the verification screen", () -> top(activity) instanceof VerificationFragment);
		View screen = top(activity).getView();
		tap(screen.findViewById(R.id.activity_verification_phone_ok_button));
		// Waiting for the sent notice as well as the code means the app has handled the send
		// before a code is typed.
		AppHarness.waitUntil("the SMS code", () -> smsCode(phone) != null
				&& ShadowToast.showedToast(activity.getString(R.string.new_code_has_been_sent)));

		// Any code other than the one sent: 0000, or 1111 when the sent code is 0000. For example,
		// a sent 4821 gives 0000.
		String wrong = smsCode(phone).equals("0000") ? "1111" : "0000";
		type(screen, R.id.activity_verification_code_edit_text, wrong);
		tap(screen.findViewById(R.id.fragment_verification_ok_button));
		AppHarness.waitUntil("the wrong code message", () -> ShadowToast.showedToast(activity.getString(R.string.error_wrong_code)));
		// Only "not verified" is checked; any other status passes.
		assertNotEquals(BaseClient.VerificationStatus.verified, sessions().getProfile().mPhoneStatus);

		// Two digits are refused with the four-digit message, checked right after the tap with no
		// waiting.
		type(screen, R.id.activity_verification_code_edit_text, "12");
		tap(screen.findViewById(R.id.fragment_verification_ok_button));
		assertEquals(activity.getString(R.string.error_code_should_be_four_digits), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askForAPasswordReset() throws Exception {
		String email = registerOnServer("reset", "+33612345678", "fr");
		FragmentActivity activity = launch();
		openDrawerItem(activity, R.string.Sign_in);

		// Forgot password opens a DialogFragment tagged "dialog" that holds the e-mail field and
		// OK button.
		tap(activity.findViewById(R.id.forgotPasswordButton));
		View dialog = dialogView(activity, "dialog");
		type(dialog, R.id.dialog_forgot_password_email, email);
		tap(dialog.findViewById(R.id.dialog_forgot_password_ok_button));

		// lastMessageTo also covers e-mail addresses; the mail to this account must mention a
		// reset code.
		AppHarness.waitUntil("the reset e-mail", () -> {
			String mail = AppHarness.server().lastMessageTo(email);
			return mail != null && mail.contains("reset code");
		});
		// After the mail, the app confirms with its own success string in an alert.
		String expected = activity.getString(R.string._request_password_reset_success);
		AppHarness.waitUntil("the app's confirmation", () -> {
			return expected.equals(shownAlertMessage());
		});
	}

	@Test
	public void passwordResetForAnInvalidAddressIsRefusedByTheApp() {
		FragmentActivity activity = launch();
		openDrawerItem(activity, R.string.Sign_in);

		tap(activity.findViewById(R.id.forgotPasswordButton));
		View dialog = dialogView(activity, "dialog");
		// Text with no address form is refused with the app's invalid-address message, read at
		// once with no waiting.
		type(dialog, R.id.dialog_forgot_password_email, "not an address");
		tap(dialog.findViewById(R.id.dialog_forgot_password_ok_button));

		assertEquals(activity.getString(R.string.invalid_email_address), shownAlertMessage());
	}

	@Test
	public void updateTheProfile() throws Exception {
		String email = registerOnServer("update", "+33612345678", "fr");
		FragmentActivity activity = launch();
		signIn(activity, email, "secret1");
		AppHarness.waitUntil("the session", () -> sessions().isSessionOpen());

		openDrawerItem(activity, R.string.My_account);
		// The card appears only after the My account screen has loaded, so the test polls for its
		// view.
		AppHarness.waitUntil("the account settings card", () -> activity.findViewById(R.id.updateAccountLayout) != null);
		tap(activity.findViewById(R.id.updateAccountLayout));
		// The update form is found by class among the activity's fragments, not by container.
		View form = fragment(activity, UpdateProfileFragment.class).getView();
		assertEquals(email, ((TextView) form.findViewById(R.id.emailEditText)).getText().toString());
		// The stored +33612345678 is split: the code field shows +33 and the rest is editable.
		assertEquals("+33", ((TextView) form.findViewById(R.id.phoneNumberCodeEditText)).getText().toString());

		type(form, R.id.firstNameEditText, "Annika");
		// 655443322 under +33 is expected back as +33655443322.
		type(form, R.id.phoneNumberEditText, "655443322");
		tap(form.findViewById(R.id.submitButton));

		AppHarness.waitUntil("the updated profile", () -> "Annika".equals(sessions().getProfile().mFirstName));
		assertEquals("+33655443322", sessions().getProfile().mPhoneNumber);
		// The e-mail is not among the edited fields and must stay as registered.
		assertEquals(email, sessions().getProfile().mEmail);
		assertEquals(activity.getString(R.string.clientservice_success_post_profileupdate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutFromMyAccount() throws Exception {
		String email = registerOnServer("logout", "+33612345678", "fr");
		FragmentActivity activity = launch();
		signIn(activity, email, "secret1");
		AppHarness.waitUntil("the session", () -> sessions().isSessionOpen());

		openDrawerItem(activity, R.string.My_account);
		AppHarness.waitUntil("the account settings card", () -> activity.findViewById(R.id.signOutLayout) != null);
		// Sign out asks for confirmation in a dialog tagged "dialog", titled with the Logout
		// string.
		tap(activity.findViewById(R.id.signOutLayout));
		View dialog = dialogView(activity, "dialog");
		assertEquals(activity.getString(R.string.Logout), ((TextView) dialog.findViewById(R.id.dialog_custom_confirm_title)).getText().toString());
		tap(dialog.findViewById(R.id.dialog_custom_yes_button));

		AppHarness.waitUntil("the closed session", () -> !sessions().isSessionOpen());
		// Signed out, Sign in is back and My account is either dimmed or absent.
		AppHarness.waitUntil("the signed-out drawer",
				() -> drawerShows(activity, R.string.Sign_in) && !drawerRowEnabled(activity, R.string.My_account));
	}

	@Test
	public void aNewFacebookRiderCreatesTheAccountOnTheFormFilledFromFacebook() throws Exception {
		String email = newEmail("facebook");
		// The e-mail is fresh, so no account on the server has it.
		String facebookId = facebookUser(email, "Fiona", "Fairweather");
		FragmentActivity activity = launch();
		openDrawerItem(activity, R.string.Sign_in);

		tap(activity.findViewById(R.id.fragment_user_login_facebook_button));
		// facebookLogin hands the app a token for this user with the public_profile and email
		// permissions.
		Screens.facebookLogin(activity, AppHarness.server().facebookToken(facebookId, "public_profile,email"));

		// With no account for the e-mail, the app is expected to open the create-account form
		// instead of a session.
		AppHarness.waitUntil("the form filled from Facebook", () -> top(activity) instanceof CreateAccountFragment);
		View form = fragment(activity, CreateAccountFragment.class).getView();
		// E-mail, first name and last name are prefilled from the Facebook user.
		assertEquals(email, ((TextView) form.findViewById(R.id.emailEditText)).getText().toString());
		assertEquals("Fiona", ((TextView) form.findViewById(R.id.firstNameEditText)).getText().toString());
		assertEquals("Fairweather", ((TextView) form.findViewById(R.id.lastNameEditText)).getText().toString());
		// Only the fields Facebook does not give are filled here, with the same country, number
		// and licence tap as fillNewAccount.
		type(form, R.id.passwordEditText, "secret1");
		type(form, R.id.repeatPasswordEditText, "secret1");
		tap(form.findViewById(R.id.countryEditText));
		pickCountry(activity, "France");
		type(form, R.id.phoneNumberEditText, "0612345678");
		tap(form.findViewById(R.id.licenseCheckBox));
		tap(form.findViewById(R.id.fragment_create_account_confirm));

		AppHarness.waitUntil("the new account's session", () -> sessions().isSessionOpen());
		assertEquals(email, sessions().getProfile().mEmail);
		assertEquals("Fiona", sessions().getProfile().mFirstName);
	}

	@Test
	public void aFacebookRiderWhoseEmailHasAnAccountLinksItWithThePassword() throws Exception {
		String email = registerOnServer("fblink", "+33612345678", "fr");
		// The Facebook user shares the e-mail of an existing account, so the app asks for that
		// account's password before signing in.
		String facebookId = facebookUser(email, "Anna", "Berg");
		FragmentActivity activity = launch();
		openDrawerItem(activity, R.string.Sign_in);

		tap(activity.findViewById(R.id.fragment_user_login_facebook_button));
		Screens.facebookLogin(activity, AppHarness.server().facebookToken(facebookId, "public_profile,email"));

		AppHarness.waitUntil("the password question", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = dialogView(activity, "dialog");
		type(dialog, R.id.dialog_facebook_confirm_password, "secret1");
		// The password dialog's confirm button has the id dialog_forgot_password_ok_button.
		tap(dialog.findViewById(R.id.dialog_forgot_password_ok_button));

		AppHarness.waitUntil("the session", () -> sessions().isSessionOpen());
		assertEquals(email, sessions().getProfile().mEmail);
	}

	// ---------------------------------------------------------------------------------------------

	private static FragmentActivity launch() {
		// The tests rely on the launched main screen being a FragmentActivity for its fragment
		// manager.
		return (FragmentActivity) AppHarness.launch();
	}

	private static ClientSessionManager sessions() {
		return AppHarness.app().getClientSessionManager();
	}

	private static String newEmail(String tag) {
		// Unique for each call: the tag, the clock in milliseconds and the counter, under
		// example.com.
		return tag + "." + System.currentTimeMillis() + "." + sCounter.incrementAndGet() + "@example.com";
	}

	/** Opens the create-account form from the sign-in screen and fills it in (France, a mobile number, the licence box ticked). */
	private static View fillNewAccount(FragmentActivity activity, String email) {
		openDrawerItem(activity, R.string.Sign_in);
		// The sign-in screen's create-account view opens CreateAccountFragment, which fragment()
		// then looks up after idling.
		tap(activity.findViewById(R.id.fragment_user_login_create_account));
		View form = fragment(activity, CreateAccountFragment.class).getView();
		type(form, R.id.emailEditText, email);
		type(form, R.id.passwordEditText, "secret1");
		type(form, R.id.repeatPasswordEditText, "secret1");
		type(form, R.id.firstNameEditText, "Anna");
		type(form, R.id.lastNameEditText, "Berg");
		// Tapping the country field opens the country dialog that pickCountry then answers.
		tap(form.findViewById(R.id.countryEditText));
		pickCountry(activity, "France");
		// Typed with spaces and a leading 0; the create test expects it back as +33612345678.
		type(form, R.id.phoneNumberEditText, "06 12 34 56 78");
		// One tap on the licence box; createAccountIsRefusedWithoutTheLicenceBox taps it again so
		// that it ends unticked.
		tap(form.findViewById(R.id.licenseCheckBox));
		return form;
	}

	/** Registers an account on the stand-in as another client would (password "secret1"), returns its e-mail. */
	private static String registerOnServer(String tag, String phone, String country) throws Exception {
		String email = newEmail(tag);
		// The register request nests the client object, the password and the api value under data,
		// beside the method name.
		JSONObject client = new JSONObject().put("email", email).put("first_name", "Anna").put("last_name", "Berg")
				.put("phone", phone).put("country", country);
		JSONObject data = new JSONObject().put("client", client).put("pwd", "secret1").put("api", 3);
		JSONObject body = new JSONObject().put("method", "register").put("data", data);
		// Posts to the server's dispatch port on the loopback address, path /TaxiServer/user.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.server().getDispatchPort() + "/TaxiServer/user").openConnection();
		// setDoOutput must come before getOutputStream, which refuses to open without it.
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An HTTP error status makes getInputStream throw, which fails the test with the
		// IOException.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
		// A retcode of 0 means success; the whole reply goes into the failure message.
		assertEquals("registration on the stand-in: " + reply, 0, reply.getInt("retcode"));
		return email;
	}

	/** Adds a user to Facebook's stand-in; its id. */
	private static String facebookUser(String email, String firstName, String lastName) {
		// Digits only: "10", then the clock in milliseconds, then the counter, joined as text.
		String id = "10" + System.currentTimeMillis() + sCounter.incrementAndGet();
		AppHarness.server().addFacebookUser(id, email, firstName, lastName);
		return id;
	}

	/** The message of the alert dialog on screen, or null. */
	private static String shownAlertMessage() {
		// The latest alert dialog may already have been closed, hence the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog too; without this check, a progress message would be
		// read as the alert.
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// The text sits in the android.R.id.message view; an alert without one gives null.
		return message != null ? message.getText().toString() : null;
	}

	/** Whether a progress dialog (the app's "request sent" sign) was ever shown. */
	private static boolean progressShown() {
		// Every dialog shown during the test, closed ones included.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}

	/** The 4-digit code of the last SMS the stand-in sent to the number, or null. */
	private static String smsCode(String phone) {
		String text = AppHarness.server().lastMessageTo(phone);
		if (text == null) {
			return null;
		}
		// The first standalone run of four digits. \b on each side rejects longer groups, so "code
		// 1234." gives 1234 while "12345" gives null.
		Matcher m = Pattern.compile("\\b(\\d{4})\\b").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static void signIn(FragmentActivity activity, String email, String password) {
		// The drawer's Sign in row opens the sign-in screen, whose fields are then found from the
		// decor view.
		openDrawerItem(activity, R.string.Sign_in);
		type(activity.getWindow().getDecorView(), R.id.emailEditText, email);
		type(activity.getWindow().getDecorView(), R.id.passwordEditText, password);
		tap(activity.findViewById(R.id.createAccountButton));
	}

	/** Taps the drawer row with the given label. */
	private static void openDrawerItem(Activity activity, int label) {
		// Matched by visible text inside the drawer's RecyclerView, so only rows that have been
		// laid out can be found.
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(label));
		assertNotNull("drawer row " + activity.getString(label), row);
		tap(row);
	}

	private static boolean drawerShows(Activity activity, int label) {
		return findText(activity.findViewById(R.id.drawer_recycler), activity.getString(label)) != null;
	}

	/** Whether the drawer row with this label is drawn as tappable (rows that need a session are dimmed without one). */
	private static boolean drawerRowEnabled(Activity activity, int label) {
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(label));
		// Climbs from the label to the first ancestor that takes clicks, the row whose alpha shows
		// the enabled look.
		while (row != null && !row.hasOnClickListeners() && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		// Only an alpha of exactly 1.0 counts as enabled; a row that is not found counts as
		// disabled.
		return row != null && row.getAlpha() == 1.0f;
	}

	/** Picks a country in the country selection dialog. */
	private static void pickCountry(FragmentActivity activity, String name) {
		View dialog = dialogView(activity, "dialog");
		RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_country_selection_recycler);
		// -1 until a match. The loop runs to the end, so if a name appears twice, the last index
		// is kept.
		int position = -1;
		for (int i = 0; i < CountryUtils.getCountries().size(); i++) {
			if (CountryUtils.getCountries().get(i).countryName.equals(name)) {
				position = i;
			}
		}
		assertTrue(name + " is listed", position >= 0);
		// Scrolling alone may not bind the row, so waitUntil polls until the RecyclerView has a
		// holder for that adapter position.
		list.scrollToPosition(position);
		final int wanted = position;
		AppHarness.waitUntil(name + " in the list", () -> list.findViewHolderForAdapterPosition(wanted) != null);
		View row = list.findViewHolderForAdapterPosition(wanted).itemView;
		// The bound row must show the name, which ties the list's order to
		// CountryUtils.getCountries.
		assertEquals(name, ((TextView) row.findViewById(R.id.view_country_list_item_country_text)).getText().toString());
		tap(row);
	}

	private static View dialogView(FragmentActivity activity, String tag) {
		// idle first, so a dialog that the last tap asked for has been committed to the fragment
		// manager.
		AppHarness.idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("dialog " + tag, dialog);
		assertTrue(dialog.getDialog().isShowing());
		// The fragment's own view, from which the dialog's fields are looked up.
		return dialog.getView();
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
		AppHarness.idle();
		// Returns the first fragment of the requested type; if none is shown, the test fails with
		// an AssertionError.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not shown");
	}

	/** The screen on top of the main container. */
	private static Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void type(View root, int id, String text) {
		EditText field = (EditText) root.findViewById(id);
		// The failure message names the field by its resource entry name.
		assertNotNull("field " + root.getResources().getResourceEntryName(id), field);
		// setText fires text watchers but sends no key events, as a soft keyboard does.
		field.setText(text);
	}

	/** Clicks the view, or the nearest ancestor that takes clicks. */
	private static void tap(View view) {
		assertNotNull(view);
		View target = view;
		// Stops at a view with a click listener, at a check box, or at the root, and performClick
		// is tried there.
		while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// A check box toggles on a click even with no listener; anything else must take the click.
		assertTrue("something to tap at " + view, target.performClick() || target instanceof CompoundButton);
		// idle runs the work that the click queued before the caller's next step.
		AppHarness.idle();
	}

	/** The first shown TextView under root with exactly this text. */
	private static View findText(View root, String text) {
		// Views that are invisible or gone are skipped along with all their children.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares characters only, so styled text still matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Depth-first, children in order; the first match is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
