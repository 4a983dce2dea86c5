// Stand-in for the dispatch server's /TaxiServer/payment service (not the app's code): registered cards, keys, payment requests, states, receipts and history.
package standin.server;

import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.devicetracker.datatypes.Result;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PaymentApi extends Wire.JsonApi {
	/** Card gateways that need the security code with a charge (the app's GatewayId). */
	static final int[] CSC_PROCESSORS = { 5, 7, 12 };
	static final int GATEWAY_ERROR = 0x1 << 20;
	static final int CARD_DENIED_BY_GATEWAY = 0x4 << 20;

	private final KeyPair rsa;

	PaymentApi(World world) {
		super(world);
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048, world.random);
			rsa = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	JSONObject answer(Wire.Call c) throws Wire.Fail, JSONException {
		JSONObject d = c.data;
		Trips trips = world.trips;
		switch (c.method) {
		case "public-key": {
			World.Company co = world.companyByPidx(d.optInt("pidx"));
			if (co == null) {
				throw new Wire.Fail(GATEWAY_ERROR, "no provider " + d.optInt("pidx"));
			}
			return new JSONObject().put("pidx", co.provider.mIdx).put("payment_public_key", co.publicKey);
		}
		case "getregisteredcard": {
			World.Account a = c.account();
			JSONArray cards = new JSONArray();
			for (World.Card card : a.cards) {
				cards.put(card.toJSON());
			}
			return new JSONObject().put("cards", cards);
		}
		case "registercard":
			return new JSONObject().put("card", register(c.account(), d, c.now).toJSON());
		case "unregistercard": {
			World.Account a = c.account();
			long id = d.optLong("card_id");
			for (World.Card card : a.cards) {
				if (card.id == id) {
					a.cards.remove(card);
					return new JSONObject().put("card_id", id);
				}
			}
			throw new Wire.Fail(0, "no card " + id);
		}
		case "processor-data": {
			c.account();
			RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
			return new JSONObject().put("public_rsa_modulus", pub.getModulus().toString(16))
					.put("public_rsa_exponent", pub.getPublicExponent().toString(16));
		}
		case "payment-request": {
			Trips.Trip t = payTrip(c, d);
			return new JSONObject().put("processor", t.card.processor).put("request", trips.payDocument(t, false))
					.put("cps", trips.payState(t));
		}
		case "payment-state":
			return new JSONObject().put("cps", trips.payState(payTrip(c, d)));
		case "payment-receipt": {
			Trips.Trip t = payTrip(c, d);
			if (t.pay.status != CardPayState.STATUS_AUTHORIZED) {
				throw new Wire.Fail(0, "job " + t.job.mId + " is not paid");
			}
			return new JSONObject().put("receipt", trips.payDocument(t, true)).put("cps", trips.payState(t));
		}
		case "accept-payment": {
			Trips.Trip t = payTrip(c, d);
			JSONObject extra = d.optJSONObject("extra");
			if (needsCsc(t.card.processor)) {
				String csc = extra != null ? securityCode(extra.optString("cvv", null), extra.optString("secret", null)) : null;
				if (csc == null || !csc.matches("[0-9]{3,4}")) {
					throw new Wire.Fail(CARD_DENIED_BY_GATEWAY, "security code missing or malformed");
				}
			}
			trips.accept(t, d.optLong("extra_amount", 0), c.now);
			return new JSONObject().put("cps", trips.payState(t));
		}
		case "deny-payment": {
			Trips.Trip t = payTrip(c, d);
			trips.deny(t, c.now);
			return new JSONObject().put("cps", trips.payState(t));
		}
		case "payment-history": {
			World.Account a = c.account();
			JSONArray list = new JSONArray();
			for (Trips.Trip t : trips.jobs.values()) {
				if (t.owner != a || t.pay == null) {
					continue;
				}
				list.put(new JSONObject().put("job_id", t.job.mId).put("status", t.pay.status).put("company_name", t.company.name)
						.put("currency", t.company.currency).put("total_amount", t.pay.total)
						.put("ts_requested", t.pay.requested).put("ts_closed", t.pay.closed));
			}
			return new JSONObject().put("jobcardpaymeta", list);
		}
		default:
			throw unknown(c);
		}
	}

	private Trips.Trip payTrip(Wire.Call c, JSONObject d) throws Wire.Fail {
		Trips.Trip t = world.trips.owned(c.account(), d.optLong("job_id"));
		if (t.pay == null) {
			throw new Wire.Fail(0, "no card payment for job " + t.job.mId);
		}
		return t;
	}

	static boolean needsCsc(int processor) {
		for (int p : CSC_PROCESSORS) {
			if (p == processor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the security code the app sends: "secret" is the AES session key (Base64 text) under
	 * RSA without padding, "cvv" the code under that AES key.
	 */
	String securityCode(String cvv, String secret) {
		if (cvv == null || secret == null) {
			return null;
		}
		try {
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
			rsaCipher.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) rsa.getPrivate());
			byte[] block = rsaCipher.doFinal(Base64.getDecoder().decode(secret));
			byte[] keyText = new BigInteger(1, block).toByteArray();
			int start = 0;
			while (start < keyText.length && keyText[start] == 0) {
				start++;
			}
			String keyBase64 = new String(keyText, start, keyText.length - start, StandardCharsets.US_ASCII);
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(keyBase64), "AES"));
			return new String(aes.doFinal(Base64.getDecoder().decode(cvv)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Registers what a card gateway handed the app: a token string, or an object with the card's
	 * number (full or last digits) and expiry.
	 */
	private World.Card register(World.Account a, JSONObject d, long now) throws Wire.Fail {
		int processor = d.optInt("processor");
		if (processor <= 0) {
			throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "no processor");
		}
		int companyId = -1;
		String cid = d.optString("company_id", "");
		if (cid.matches("-?[0-9]+")) {
			companyId = Integer.parseInt(cid);
		}
		World.Card card = new World.Card();
		Object token = GatewayApi.resolve(world, processor, d.opt("token"));
		String brand = d.optString("brand", "");
		String digits;
		if (token instanceof JSONObject) {
			JSONObject t = (JSONObject) token;
			String number = t.optString("cardnumber", t.optString("last4", "")).replaceAll("[\\s-]", "");
			if (brand.isEmpty()) {
				brand = t.optString("brand", "");
			}
			if (number.length() >= 12) {
				if (!luhn(number)) {
					throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "card number fails its check digit");
				}
				if (brand.isEmpty()) {
					brand = brandOf(number);
				}
			} else if (!number.matches("[0-9]{4}")) {
				throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "no card number");
			}
			String exp = t.optString("expirationdate", "");
			if (!exp.isEmpty() && expired(exp, now)) {
				throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "card expired");
			}
			digits = number.substring(number.length() - 4);
			card.token = t.optString("token", "tok_" + world.token(8));
		} else if (token instanceof String && !((String) token).isEmpty()) {
			card.token = (String) token;
			String tail = card.token.replaceAll("[^0-9]", "");
			digits = tail.length() >= 4 ? tail.substring(tail.length() - 4) : String.format(Locale.ROOT, "%04d", Math.abs(card.token.hashCode()) % 10000);
		} else {
			throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "no card token");
		}
		for (World.Card existing : a.cards) {
			if (existing.processor == processor && existing.masked.endsWith(digits) && existing.companyId == companyId
					&& existing.brand.equalsIgnoreCase(brand.isEmpty() ? "card" : brand)) {
				return existing;
			}
		}
		card.id = world.newId();
		card.clientId = a.id;
		card.processor = processor;
		card.companyId = companyId;
		card.brand = brand.isEmpty() ? "card" : brand.toLowerCase(Locale.ROOT);
		card.masked = "**** **** **** " + digits;
		World.Company co = world.companies.get(companyId);
		card.merchant = co != null ? co.name : "";
		card.created = now;
		a.cards.add(card);
		return card;
	}

	static boolean luhn(String number) {
		int sum = 0;
		boolean dbl = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			char ch = number.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}
			int n = ch - '0';
			if (dbl) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			dbl = !dbl;
		}
		return sum % 10 == 0;
	}

	static String brandOf(String number) {
		if (number.startsWith("4")) {
			return "visa";
		}
		if (number.matches("^(5[1-5]|2[2-7]).*")) {
			return "mastercard";
		}
		if (number.matches("^3[47].*")) {
			return "amex";
		}
		return "card";
	}

	/** Expiry as MM/YY, MM/YYYY, MMYY or YYYY-MM; unreadable dates are not refused. */
	static boolean expired(String exp, long now) {
		String digits = exp.replaceAll("[^0-9]", "");
		int month, year;
		if (exp.matches("[0-9]{4}-[0-9]{2}")) {
			year = Integer.parseInt(digits.substring(0, 4));
			month = Integer.parseInt(digits.substring(4));
		} else if (digits.length() == 4) {
			month = Integer.parseInt(digits.substring(0, 2));
			year = 2000 + Integer.parseInt(digits.substring(2));
		} else if (digits.length() == 6) {
			month = Integer.parseInt(digits.substring(0, 2));
			year = Integer.parseInt(digits.substring(2));
		} else {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		int nowYear = cal.get(Calendar.YEAR), nowMonth = cal.get(Calendar.MONTH) + 1;
		return month < 1 || month > 12 || year < nowYear || (year == nowYear && month < nowMonth);
	}
}
