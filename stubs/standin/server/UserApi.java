// Stand-in for the dispatch server's /TaxiServer/user service (not the app's code): accounts, sessions, phone codes, password reset, favourites, vouchers and sign-in with Facebook.
package standin.server;

import com.cyridor.devicetracker.Utils;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.Digester;
import com.cyridor.devicetracker.datatypes.Result;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserApi extends Wire.JsonApi {
	static final int API_VERSION = 3;
	static final int MAX_SMS_CODES = 5;
	static final long RESET_VALID_MS = 3600 * 1000L;
	/** The user service's "invalid voucher code" error (JSONUserInterface's INVALID_VOUCHER_CODE). */
	static final int INVALID_VOUCHER_CODE = 0x00D10000;

	private final FacebookApi facebook;

	UserApi(World world, FacebookApi facebook) {
		super(world);
		this.facebook = facebook;
	}

	@Override
	JSONObject answer(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		switch (c.method) {
		case "register":
			return register(c, d);
		case "login":
			return login(c, d);
		case "logout":
			if (c.session != null) {
				world.sessions.remove(c.session.token);
			}
			c.setCookie = World.expiredCookie();
			return new JSONObject();
		case "updateprofile":
			return updateProfile(c, d);
		case "profile":
			return new JSONObject().put("profile", c.account().profile.toJSONObject());
		case "username":
			return username(c, d);
		case "requestactivationcode":
		case "requestsmscode":
			return requestCode(c, d);
		case "verifyphone":
			return verifyPhone(c, d);
		case "requestpwdresetcode":
			return requestReset(c, d);
		case "modifypwdwithtoken":
			return resetPassword(c, d);
		case "favorites": {
			World.Account a = c.account();
			return new JSONObject().put("favorites", a.favorites != null ? a.favorites : new JSONObject());
		}
		case "setfavorites": {
			World.Account a = c.account();
			JSONObject favs = d.optJSONObject("favorites");
			if (favs == null) {
				throw new Wire.Fail(Result.DATAEXCEPTION, "no favorites");
			}
			a.favorites = favs;
			return new JSONObject();
		}
		case "vouchers":
			return vouchers(c);
		case "claim_voucher":
			return claimVoucher(c, d);
		case "send_referral":
			return sendReferral(c, d);
		case "facebooklogin":
			return facebookLogin(c, d);
		case "facebook_link":
			return facebookLink(c, d);
		case "facebook_client_stub": {
			FacebookApi.User fb = facebookUser(d);
			BaseClient b = new BaseClient();
			b.mEmail = fb.email;
			b.mFirstName = fb.firstName;
			b.mLastName = fb.lastName;
			return new JSONObject().put("client", b.toJSONObject());
		}
		default:
			throw unknown(c);
		}
	}

	private void checkApi(JSONObject d) throws Wire.Fail {
		if (d.optInt("api", API_VERSION) != API_VERSION) {
			throw new Wire.Fail(Result._WRONG_API_VERSION, "api " + d.optInt("api"));
		}
	}

	/** Reads and checks the "client" object; the same rules the app's forms apply. */
	private BaseClient client(JSONObject d) throws Wire.Fail {
		JSONObject cj = d.optJSONObject("client");
		if (cj == null) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "no client");
		}
		BaseClient b = new BaseClient();
		try {
			b.fromJSON(cj);
		} catch (JSONException e) {
			throw new Wire.Fail(Result.DATAEXCEPTION, "client: " + e.getMessage());
		}
		b.mEmail = b.mEmail.trim();
		b.mFirstName = b.mFirstName.trim();
		b.mLastName = b.mLastName.trim();
		if (!World.EMAIL.matcher(b.mEmail.toLowerCase(Locale.ROOT)).matches()) {
			throw new Wire.Fail(Result._INVALID_EMAIL, "invalid e-mail");
		}
		if (b.mFirstName.length() < 2) {
			throw new Wire.Fail(Result._INVALID_FIRSTNAME, "first name too short");
		}
		if (b.mLastName.length() < 2) {
			throw new Wire.Fail(Result._INVALID_LASTNAME, "last name too short");
		}
		return b;
	}

	private static void checkPassword(String pwd) throws Wire.Fail {
		if (pwd == null || pwd.length() < 5) {
			throw new Wire.Fail(Result._INVALID_PASSWORD, "password too short");
		}
	}

	private JSONObject register(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		checkApi(d);
		BaseClient b = client(d);
		String pwd = d.optString("pwd", null);
		checkPassword(pwd);
		if (world.accountByEmail(b.mEmail) != null) {
			throw new Wire.Fail(Result._USER_EXISTS, "user exists");
		}
		World.Campaign campaign = null;
		String code = d.optString("voucher_code", "").trim().toUpperCase(Locale.ROOT);
		if (!code.isEmpty()) {
			campaign = world.campaigns.get(code);
			if (campaign == null) {
				throw new Wire.Fail(INVALID_VOUCHER_CODE, "unknown promo code");
			}
		}
		World.Account a = new World.Account(world.newId(), c.now);
		a.profile.mId = a.id;
		JSONObject tags = d.optJSONObject("tags");
		a.profile.mCompanyId = tags != null ? tags.optInt("cid", 0) : 0;
		a.profile.mEmail = b.mEmail;
		a.profile.mFirstName = b.mFirstName;
		a.profile.mLastName = b.mLastName;
		a.profile.mPhoneNumber = b.mPhoneNumber;
		a.profile.mCountry = b.mCountry;
		a.profile.mPhoneStatus = BaseClient.VerificationStatus.unverified;
		a.profile.mEmailStatus = BaseClient.VerificationStatus.pending;
		world.setPassword(a, pwd);
		FacebookApi.User fb = facebook.user(d.optString("fb_token", null));
		a.fbId = fb != null ? fb.id : null;
		world.accounts.put(a.id, a);
		// the account's referral code (vouchers hands it out), which its friends claim or sign up with
		world.campaign(world.companies.values().iterator().next().id, "FRIEND" + a.id, "Friend", "5.00 off a ride, from a friend", 5000, 0, 0, 60);
		if (campaign != null) {
			world.claimVoucher(a, campaign, c.now);
		}
		world.send("email", a.profile.mEmail, "Welcome " + a.username() + ", your account is ready.", c.now);
		return open(c, a);
	}

	private JSONObject open(Wire.Call c, World.Account a) throws JSONException {
		World.Session s = world.openSession(a, c.now);
		c.setCookie = World.sessionCookie(s);
		return world.sessionReply(s, c.now);
	}

	private JSONObject login(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		checkApi(d);
		World.Account a = world.accountByEmail(d.optString("email", null));
		if (a == null || !world.checkPassword(a, d.optString("pwd", null))) {
			throw new Wire.Fail(Result._WRONG_PASSWORD, "wrong e-mail or password");
		}
		return open(c, a);
	}

	/** The Facebook user the request's token was issued to, as Facebook tells the server. */
	private FacebookApi.User facebookUser(JSONObject d) throws Wire.Fail {
		FacebookApi.User fb = facebook.user(d.optString("token", null));
		if (fb == null) {
			throw new Wire.Fail(Result._FACEBOOK_INVALID_ID, "token not issued by Facebook");
		}
		return fb;
	}

	/** A session for the account linked to the Facebook user; else whether the Facebook e-mail has an account. */
	private JSONObject facebookLogin(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		checkApi(d);
		FacebookApi.User fb = facebookUser(d);
		for (World.Account a : world.accounts.values()) {
			if (fb.id.equals(a.fbId)) {
				return open(c, a);
			}
		}
		if (world.accountByEmail(fb.email) != null) {
			throw new Wire.Fail(Result._FACEBOOK_EMAIL_EXISTS, "an account has the Facebook e-mail");
		}
		throw new Wire.Fail(Result._FACEBOOK_EMAIL_NOT_FOUND, "no account for this Facebook user");
	}

	/** Links the Facebook user to the account with its e-mail once the password is right, then signs in. */
	private JSONObject facebookLink(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		checkApi(d);
		FacebookApi.User fb = facebookUser(d);
		World.Account a = world.accountByEmail(fb.email);
		if (a == null) {
			throw new Wire.Fail(Result._FACEBOOK_EMAIL_NOT_FOUND, "no account for the Facebook e-mail");
		}
		if (!world.checkPassword(a, d.optString("pwd", null))) {
			throw new Wire.Fail(Result._FACEBOOK_WRONG_PASSWORD, "wrong password");
		}
		a.fbId = fb.id;
		return open(c, a);
	}

	private JSONObject updateProfile(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Account a = c.account();
		checkApi(d);
		BaseClient b = client(d);
		World.Account other = world.accountByEmail(b.mEmail);
		if (other != null && other != a) {
			throw new Wire.Fail(Result._USER_EXISTS, "e-mail used by another account");
		}
		if (!b.mEmail.equalsIgnoreCase(a.profile.mEmail)) {
			a.profile.mEmailStatus = BaseClient.VerificationStatus.pending;
		}
		if (!b.mPhoneNumber.equals(a.profile.mPhoneNumber)) {
			a.profile.mPhoneStatus = BaseClient.VerificationStatus.unverified;
			a.smsCode = null;
		}
		a.profile.mEmail = b.mEmail;
		a.profile.mFirstName = b.mFirstName;
		a.profile.mLastName = b.mLastName;
		a.profile.mPhoneNumber = b.mPhoneNumber;
		a.profile.mCountry = b.mCountry;
		return world.sessionReply(c.session, c.now);
	}

	/** "username": the message id and the session salt, MD5-digested, prove the session. */
	private JSONObject username(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Session s = world.sessionById(d.optInt("sid"));
		if (s == null) {
			throw new Wire.Fail(Result.NOLOGIN, "no session " + d.optInt("sid"));
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(d.optInt("msgid"));
			out.write(s.salt);
			out.close();
			String digest = Utils.byteArrayToHexString(Digester.INSTANCE.getMD5Digest(bytes.toByteArray()));
			if (!digest.equalsIgnoreCase(d.optString("digest"))) {
				throw new Wire.Fail(Result.NOPERMISSION, "bad digest");
			}
		} catch (IOException e) {
			throw new Wire.Fail(Result.INTERNAL_ERROR, e.toString());
		}
		return new JSONObject().put("username", s.account.username());
	}

	private JSONObject requestCode(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Account a = c.session != null ? c.session.account : world.accounts.get(d.optLong("id"));
		if (a == null || (c.session == null && d.optLong("id") != a.id)) {
			throw new Wire.Fail(Result.NOLOGIN, "no account");
		}
		String phone = d.optString("phonenumber", a.profile.mPhoneNumber);
		if (!World.PHONE.matcher(phone).matches()) {
			throw new Wire.Fail(Result._PHONE_TOO_LONG, "not a phone number in E.164 form");
		}
		if (a.smsCount >= MAX_SMS_CODES) {
			throw new Wire.Fail(Result._TOO_MANY_SMS_CODES, "too many codes");
		}
		if (!phone.equals(a.profile.mPhoneNumber)) {
			a.profile.mPhoneNumber = phone;
		}
		a.smsCode = String.format(Locale.ROOT, "%04d", world.random.nextInt(10000));
		a.smsCount++;
		a.profile.mPhoneStatus = BaseClient.VerificationStatus.pending;
		world.send("sms", phone, "Your verification code is " + a.smsCode, c.now);
		return new JSONObject();
	}

	private JSONObject verifyPhone(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Account a = c.account();
		String code = d.optString("code", "").trim();
		if (a.smsCode == null || !a.smsCode.equals(code)) {
			throw new Wire.Fail(Result._INVALID_SMS_CODE, "wrong code");
		}
		a.smsCode = null;
		a.smsCount = 0;
		a.profile.mPhoneStatus = BaseClient.VerificationStatus.verified;
		return new JSONObject().put("profile", a.profile.toJSONObject());
	}

	private JSONObject requestReset(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		String email = d.optString("email", "").trim();
		if (!World.EMAIL.matcher(email.toLowerCase(Locale.ROOT)).matches()) {
			throw new Wire.Fail(Result._INVALID_EMAIL, "invalid e-mail");
		}
		World.Account a = world.accountByEmail(email);
		if (a == null) {
			throw new Wire.Fail(Result._UNKNOWN_ACCOUNT, "no account for " + email);
		}
		a.resetToken = world.token(4).toUpperCase(Locale.ROOT);
		a.resetUntil = c.now + RESET_VALID_MS;
		world.send("email", a.profile.mEmail, "Your password reset code is " + a.resetToken, c.now);
		return new JSONObject();
	}

	private JSONObject resetPassword(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		String token = d.optString("token", "").trim();
		for (World.Account a : world.accounts.values()) {
			if (a.resetToken != null && a.resetToken.equalsIgnoreCase(token)) {
				if (c.now > a.resetUntil) {
					a.resetToken = null;
					break;
				}
				String pwd = d.optString("pwd", null);
				checkPassword(pwd);
				world.setPassword(a, pwd);
				a.resetToken = null;
				return new JSONObject();
			}
		}
		throw new Wire.Fail(Result._TOKEN_EXPIRED, "unknown or expired code");
	}

	private JSONObject vouchers(Wire.Call c) throws Wire.Fail, JSONException {
		World.Account a = c.account();
		JSONArray list = new JSONArray();
		for (World.VoucherRec v : a.vouchers) {
			if (v.valid(c.now)) {
				list.put(v.toJSON());
			}
		}
		// each account has its own referral code to share with friends
		JSONObject referral = new JSONObject().put("code", "FRIEND" + a.id)
				.put("message", "Your friends get a ride discount with code FRIEND" + a.id + ".");
		return new JSONObject().put("vouchers", list).put("active_promo_codes", !world.campaigns.isEmpty())
				.put("referral_campaign", referral);
	}

	private JSONObject claimVoucher(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Account a = c.account();
		String code = d.optString("voucher_code", "").trim().toUpperCase(Locale.ROOT);
		World.Campaign campaign = world.campaigns.get(code);
		int companyId = d.optInt("company_id", 0);
		if (campaign == null || (companyId > 0 && campaign.companyId != companyId)) {
			throw new Wire.Fail(INVALID_VOUCHER_CODE, "unknown promo code");
		}
		for (World.VoucherRec v : a.vouchers) {
			if (v.campaign == campaign) {
				throw new Wire.Fail(0, "promo code already claimed");
			}
		}
		return new JSONObject().put("voucher", world.claimVoucher(a, campaign, c.now).toJSON());
	}

	private JSONObject sendReferral(Wire.Call c, JSONObject d) throws Wire.Fail, JSONException {
		World.Account a = c.account();
		JSONObject r = d.optJSONObject("email_referral");
		String to = r != null ? r.optString("email", "").trim() : "";
		if (!World.EMAIL.matcher(to.toLowerCase(Locale.ROOT)).matches()) {
			throw new Wire.Fail(Result._INVALID_EMAIL, "invalid e-mail");
		}
		world.send("email", to, a.username() + " invites you: " + r.optString("message", ""), c.now);
		return new JSONObject();
	}
}
