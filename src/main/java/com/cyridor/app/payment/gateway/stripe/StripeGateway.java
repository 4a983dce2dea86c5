/*
 * Payment gateway that sends card details to the Stripe token endpoint and gives the caller a
 * token record built from the returned id. init stores the key and fills the supported card types;
 * createToken sends that stored key, so init must succeed before registerCard. registerCard splits
 * the expiry, builds a form and runs createToken on a new thread. Success or failure is then
 * reported through the callback on that thread.
 */
package com.cyridor.app.payment.gateway.stripe;

import android.app.Activity;
import android.util.Log;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.app.payment.util.CardTypeParser.CardType;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gateway that turns the card into a Stripe token with the provider's publishable key; only the
 * token reaches the caller.
 */
public class StripeGateway implements PaymentGateway {

	public static final String TAG = "Stripe";
	/**
	 * The gateway id and the CSC requirement are read from GatewayId.STRIPE once, when the class
	 * loads.
	 */
	public static final int GATEWAY = GatewayId.STRIPE.getId();
	public static final boolean REQUIRES_CSC = GatewayId.STRIPE.getRequiresCSC();

	public static final String TOKENS_URL = "https://api.stripe.com/v1/tokens";

	/**
	 * Empty until init succeeds; setCardTypes replaces the whole set, and getCardTypes returns
	 * this set itself.
	 */
	HashSet<CardType> cardTypes = new HashSet<CardType>();

	CyriDorAppBase mApp;
	private String mPublishableKey;

	public StripeGateway(CyriDorAppBase app) {
		mApp = app;
	}

	@Override
	public void init(Activity activity, String key, GatewayInitCallback callback) {
		// The key is the provider's publishable key; without one no token can be asked for.
		if (key == null || key.length() == 0) {
			callback.gatewayFailedToInitialize();
			return;
		}
		mPublishableKey = key;

		// Calling init again adds no duplicates, since the set is a HashSet.
		cardTypes.add(CardType.Visa);
		cardTypes.add(CardType.MasterCard);
		cardTypes.add(CardType.AmericanExpress);
		cardTypes.add(CardType.Discover);
		cardTypes.add(CardType.JCB);
		cardTypes.add(CardType.DinersClub);

		callback.gatewayInitialized(this);
	}

	@Override
	public void registerCard(final BaseClient client, final int company,
			String name, String cardNumber, String expDate, String cvv,
			ArrayList<IdCard> idCards, final CardTokenizerCallback callback) {
		// Both stay empty when expDate is not exactly 5 characters, and the request is still sent
		// with blank expiry fields.
		String expYear = "";
		String expMonth = "";

		// Expects "MM/YY"; the century comes from the current year, e.g. "07/29" in 2024 gives
		// month "07" and year "2029".
		if (expDate != null && expDate.length() == 5) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// year / 100 is already integer division, so floor changes nothing; 2024 gives 20.
			int century = (int) (Math.floor(year / 100));
			// Strings are joined, not added, so century 20 and "29" give "2029".
			expYear = Integer.toString(century) + expDate.substring(3, 5);
			expMonth = expDate.substring(0, 2);
		}

		// LinkedHashMap keeps insertion order, so the request body lists the fields in this order.
		final Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("card[number]", cardNumber);
		form.put("card[exp_month]", expMonth);
		form.put("card[exp_year]", expYear);
		form.put("card[cvc]", cvv);
		form.put("card[name]", name);

		// Network calls must stay off the calling thread; the callback is therefore invoked on
		// this worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject token = createToken(form);
					String tokenId = token.getString("id");
					// Only the token id leaves this method, wrapped with the client, gateway id
					// and company.
					callback.onSuccess(TokenDataBuilder.buildFromToken(client, tokenId, GATEWAY, company));
				} catch (Exception e) {
					// The failure is logged at debug level with the exception text only.
					Log.d(TAG, "Unable to tokenize: " + e);
					callback.onFailure(e);
				}
			}
		}).start();
	}

	/**
	 * Posts the card form with the publishable key as bearer. A refused card comes back with an
	 * error status, which throws here.
	 */
	private JSONObject createToken(Map<String, String> form) throws Exception {
		// For example, card[name]="A B" encodes to card%5Bname%5D=A+B, and pairs are joined with
		// '&'.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// A null value is sent as an empty string rather than failing the encoding.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(TOKENS_URL).openConnection();
		try {
			// Connecting times out after 15 s and reading after 30 s; either throws into the
			// worker thread's catch.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "Bearer " + mPublishableKey);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Turns on the request body, which getOutputStream then sends.
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();

			// getResponseCode waits for the reply; any status other than 200, other 2xx codes
			// included, throws.
			int status = connection.getResponseCode();
			if (status != 200) {
				throw new Exception("Token request answered " + status);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Copies the body in 1 KB chunks until read reports the end of the stream.
			while ((n = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			is.close();
			// The whole body is parsed as one JSON object; if "id" is missing, getString in run
			// throws and onFailure is called.
			return new JSONObject(bytes.toString("UTF-8"));
		} finally {
			// disconnect runs even when a bad status or a parse error throws.
			connection.disconnect();
		}
	}

	@Override
	public HashSet<CardType> getCardTypes() {
		// Returns the set itself, not a copy, so changes made by the caller affect the gateway.
		return cardTypes;
	}

	@Override
	public void setCardTypes(HashSet<CardType> cardTypes) {
		this.cardTypes = cardTypes;
	}

	@Override
	public boolean requiresCSC() {
		// The fixed value read from GatewayId.STRIPE, not something set per instance.
		return REQUIRES_CSC;
	}

}
