package com.cyridor.app.steps;

import com.cyridor.app.testing.AppHarness;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandinServer;

/**
 * An account on the server stand-in and a session of its own on it (as the rider's other device
 * would have), for setting up what happened before a test: the account, a card on it, a ride
 * booked and paid by that card, the charge's answer. The app under test keeps its own session.
 */
public final class StandinAccount {
	public static final String PASSWORD = "secret12";
	/** Pick-up and drop-off text of the rides booked here. */
	public static final String PICK_UP = "100 Station Square";
	public static final String DROP_OFF = "275 Main Street";
	/** The stand-in's payment instruction types (the app's PaymentType codes). */
	private static final int PAY_CASH = 0;
	private static final int PAY_CARD = 20;
	/** The gateway number of Stripe in the app's GatewayId, the stand-in's main company's gateway. */
	private static final int STRIPE = 3;
	private static final String CARD_NUMBER = "4242424242424242";

	private static final AtomicInteger sCount = new AtomicInteger();

	public final StandinServer server;
	public final String email;
	public long id;
	private String mCookie;

	private StandinAccount(StandinServer server, String email) {
		this.server = server;
		this.email = email;
	}

	/** Registers a new account with a fresh e-mail address. */
	public static StandinAccount register(StandinServer server) throws IOException, JSONException {
		StandinAccount a = new StandinAccount(server, "rider" + System.nanoTime() + "-" + sCount.incrementAndGet() + "@mail.example");
		BaseClient client = new BaseClient();
		client.mEmail = a.email;
		client.mFirstName = "Rita";
		client.mLastName = "Rider";
		client.mPhoneNumber = "+15145550123";
		client.mCountry = "CA";
		JSONObject data = new JSONObject().put("api", 3).put("client", client.toJSONObject()).put("pwd", PASSWORD);
		JSONObject reply = a.call("user", "register", data);
		// The register call stored the session cookie, so a profile call made here runs as this
		// account.
		a.id = a.profileId(reply);
		return a;
	}

	private long profileId(JSONObject sessionReply) throws IOException, JSONException {
		JSONObject profile = sessionReply.optJSONObject("profile");
		// optLong gives 0 when the id is missing. The profile call is made only then.
		if (profile != null && profile.optLong("id") != 0) {
			return profile.optLong("id");
		}
		return call("user", "profile", new JSONObject()).getJSONObject("profile").getLong("id");
	}

	/**
	 * Registers a card of the given gateway on the account, as the app does after the gateway has
	 * taken the card: for Stripe (3) the card is first tokenised at the Stripe stand-in with the
	 * main company's Stripe key; Conekta (7, 12) hands the card's digits on as they are. Returns
	 * the card's id.
	 */
	public long registerCard(int processor) throws IOException, JSONException {
		Object token;
		// Any processor other than STRIPE gets the card's digits as they are.
		if (processor == STRIPE) {
			token = stripeToken();
		} else {
			token = new JSONObject().put("cardnumber", CARD_NUMBER).put("expirationdate", "12/2035");
		}
		JSONObject reply = call("payment", "registercard", new JSONObject().put("processor", processor).put("token", token));
		return reply.getJSONObject("card").getLong("id");
	}

	private String stripeToken() throws IOException, JSONException {
		String key = call("payment", "public-key", new JSONObject().put("pidx", 1)).getString("payment_public_key");
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.stripe.com/v1/tokens").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Bearer " + key);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("card[number]=" + CARD_NUMBER + "&card[exp_month]=12&card[exp_year]=2035&card[cvc]=123")
					.getBytes(StandardCharsets.UTF_8));
		}
		// Any answer other than 200 fails the setup.
		if (c.getResponseCode() != 200) {
			throw new IOException("Stripe stand-in refused the card: " + c.getResponseCode());
		}
		// The token's id is what registercard takes for Stripe.
		return new JSONObject(read(c.getInputStream())).getString("id");
	}

	/**
	 * Books a ride now, paid by the given card, and runs it to its end, where the company asks for
	 * the card payment (the stand-in pushes the request to the app); returns the job's id.
	 */
	public long rideByCard(long cardId) throws IOException, JSONException {
		JSONObject card = new JSONObject().put("@t", PAY_CARD).put("data", new JSONObject().put("card_id", cardId));
		long jobId = book(new JSONObject().put("instructions", new JSONArray().put(card)));
		// advanceJob is false once the job can go no further. The empty body repeats until then.
		while (server.advanceJob(jobId)) {
			// runs the ride through its states to the payment request
		}
		return jobId;
	}

	/** Books a ride now, paid in cash, and leaves it open; returns the job's id. */
	public long bookRide() throws IOException, JSONException {
		JSONObject cash = new JSONObject().put("@t", PAY_CASH).put("data", new JSONObject());
		return book(new JSONObject().put("instructions", new JSONArray().put(cash)));
	}

	private long book(JSONObject payInfo) throws IOException, JSONException {
		ClientJob job = new ClientJob(0, 0, 600, new Coords(-73.5654, 45.4999));
		job.getRoute().mFromText = PICK_UP;
		job.getRoute().mTo = new Coords(-73.5686, 45.5044);
		job.getRoute().mToText = DROP_OFF;
		// the rider and how they pay, as the app's booking puts them in the job's tags
		JSONObject client = new JSONObject().put("name", "Rita Rider").put("email", email).put("client_id", id)
				.put("pay_info", payInfo);
		job.getExtra().setJsonClientInfos(new JSONArray().put(client));
		job.getExtra().getJsonTags().put("passengers", 1);
		// the app's GCM registration, which the app's booking names for the job's pushes
		AppHarness.waitUntil("the app's GCM registration", () -> !AppHarness.app().getGcmManager().getRegistrationId(AppHarness.app()).isEmpty());
		JSONObject jobJson = job.toJSON().put("notify", AppHarness.app().getGcmManager().getNotifyJSON());
		JSONObject reply = call("booker", "addjob", new JSONObject().put("job", jobJson));
		return reply.getJSONObject("job").getLong("id");
	}

	/** Claims a promo code for the account (company 0: any company); returns the voucher. */
	public JSONObject claimVoucher(String code, int companyId) throws IOException, JSONException {
		return call("user", "claim_voucher", new JSONObject().put("voucher_code", code).put("company_id", companyId)).getJSONObject("voucher");
	}

	/** The payment request the stand-in holds for the job. */
	public JSONObject paymentRequest(long jobId) throws IOException, JSONException {
		return call("payment", "payment-request", new JSONObject().put("job_id", jobId));
	}

	/** The card payment state the stand-in holds for the job. */
	public JSONObject paymentState(long jobId) throws IOException, JSONException {
		return call("payment", "payment-state", new JSONObject().put("job_id", jobId)).getJSONObject("cps");
	}

	public void acceptPayment(long jobId) throws IOException, JSONException {
		call("payment", "accept-payment", new JSONObject().put("job_id", jobId).put("extra_amount", 0));
	}

	public void denyPayment(long jobId) throws IOException, JSONException {
		call("payment", "deny-payment", new JSONObject().put("job_id", jobId));
	}

	/** Moves an accepted charge on until the stand-in has decided it. */
	public void settleCharge(long jobId) {
		// Same loop as rideByCard. It must follow acceptPayment, or there is nothing to settle.
		while (server.advanceJob(jobId)) {
			// client approved, transaction initiated, then paid or failed
		}
	}

	/** One call of the stand-in's JSON services; the answer's data, or an IOException with its retcode. */
	public JSONObject call(String service, String method, JSONObject data) throws IOException, JSONException {
		URL url = new URL("http://127.0.0.1:" + server.getDispatchPort() + "/TaxiServer/" + service);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// This account's own session cookie. The app's session is separate and never shared.
		if (mCookie != null) {
			c.setRequestProperty("Cookie", mCookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("method", method).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
		}
		// Only the first name=value pair of the header is kept, and attributes such as Path are
		// dropped. A later reply without the header keeps the old cookie.
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			mCookie = setCookie.split(";", 2)[0];
		}
		// HttpURLConnection throws an IOException here on an HTTP error status, before retcode is
		// read.
		JSONObject reply = new JSONObject(read(c.getInputStream()));
		if (reply.optInt("retcode") != 0) {
			// The retcode is printed in hex; err_msg is empty when the answer has none.
			throw new IOException(method + ": retcode " + Integer.toHexString(reply.optInt("retcode")) + " " + reply.optString("err_msg"));
		}
		// An answer without data gives an empty object, never null.
		return reply.optJSONObject("data") != null ? reply.getJSONObject("data") : new JSONObject();
	}

	private static String read(InputStream stream) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = stream) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}
}
