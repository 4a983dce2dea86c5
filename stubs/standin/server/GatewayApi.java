// Stand-in for the card gateways' own servers (not the app's code): PayU's token service, Datacom's hosted card page, Peach's session and payment hosts, Belvivio's device API and token bridge, Stripe's token API, and eWay's key and decryption; each tokenises a card that passes its checks and refuses one that does not.
package standin.server;

import com.cyridor.devicetracker.datatypes.Result;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateways, by the processor numbers of the app's GatewayId. {@link #setProcessor} makes a
 * company take cards through one of them and hands the company the key that gateway's stand-in
 * expects; the gateways answer only keys handed out so. What a gateway tokenised is kept, so that
 * the dispatch server's card registration ({@link #resolve}) learns the card's last digits, brand
 * and expiry from the token the app hands it, as the real server learns them from the gateway.
 */
final class GatewayApi implements HttpHandler {
	static final int BELVIVIO = 1;
	static final int EWAY = 2;
	static final int STRIPE = 3;
	static final int PAYULATAM = 5;
	static final int CONEKTA = 7;
	static final int PEACH = 9;
	static final int CONEKTA2 = 12;
	static final int DATACOM = 13;

	/** Hosts of the gateways (the JVM hosts file points them at loopback). */
	static final String PAYU_HOST = "api.payulatam.com";
	static final String STRIPE_HOST = "api.stripe.com";
	static final String DATACOM_HOST = "payments.datacom.example";
	static final String BELVIVIO_API_HOST = "mobile.belvivio.com";
	static final String BELVIVIO_BRIDGE_HOSTS = "test-token.payments.example token-v2.payments.example token.payments.example";
	static final String PEACH_SESSION_HOSTS = "test.payments.example api.payments.example";
	static final String PEACH_PAYMENT_HOSTS = "test.ctpe.net ctpe.net";
	static final String PEACH_RESULT_BASE = "https://api.paygateway.example/transactions/async/";

	/** Path prefixes, one context each on every listener; the host tells the gateways apart. */
	static final String[] PATHS = { "/payments-api/", "/v1/tokens", "/hpp/", "/transactions", "/frontend/", "/merchants/", "/" };

	private static final Map<World, GatewayApi> BY_WORLD = Collections.synchronizedMap(new WeakHashMap<World, GatewayApi>());

	/** A card a gateway accepted. */
	static final class Card {
		String last4;
		String brand;
		int month;
		int year;
		String holder;

		JSONObject toToken(String token) throws JSONException {
			return new JSONObject().put("last4", last4).put("brand", brand)
					.put("expirationdate", String.format(Locale.ROOT, "%02d/%04d", month, year)).put("token", token);
		}
	}

	/** One gateway key handed to a company. */
	static final class Key {
		int companyId;
		int processor;
		String publicKey;
		String accountId;
		String profileToken;
		String txnId;
	}

	private final World world;
	private final KeyPair ewayRsa;
	private final Map<String, Key> keys = new HashMap<String, Key>();
	private final Map<String, Card> tokens = new HashMap<String, Card>();
	private final Map<String, Card> datacomSessions = new HashMap<String, Card>();
	/** Peach sessions: session id to mobile id and key. */
	private final Map<String, String[]> peachSessions = new HashMap<String, String[]>();
	private int calls;

	GatewayApi(World world) {
		this.world = world;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048, world.random);
			ewayRsa = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		BY_WORLD.put(world, this);
		// each company takes cards through its own gateway from the start, with a key of that gateway's stand-in
		for (World.Company c : world.companies.values()) {
			setProcessor(c.id, c.processor);
		}
	}

	static GatewayApi of(World world) {
		return BY_WORLD.get(world);
	}

	// ------------------------------------------------------------------ keys

	/** Makes a company take cards through the gateway with this processor number, with a new key. */
	void setProcessor(int companyId, int processor) {
		synchronized (world) {
			World.Company co = world.companies.get(companyId);
			if (co == null) {
				throw new IllegalArgumentException("no company " + companyId);
			}
			Key k = new Key();
			k.companyId = companyId;
			k.processor = processor;
			String published;
			try {
				switch (processor) {
				case BELVIVIO:
					k.publicKey = "bv_pub_" + world.token(10);
					published = k.publicKey;
					break;
				case EWAY:
					// eWay's client-side encryption key: the RSA modulus, Base64 (exponent 65537).
					byte[] modulus = ((RSAPublicKey) ewayRsa.getPublic()).getModulus().toByteArray();
					int skip = modulus.length > 1 && modulus[0] == 0 ? 1 : 0;
					k.publicKey = Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(modulus, skip, modulus.length));
					published = k.publicKey;
					break;
				case STRIPE:
					k.publicKey = "pk_test_" + world.token(12);
					published = k.publicKey;
					break;
				case PAYULATAM:
					k.publicKey = "PK" + world.token(10).toUpperCase(Locale.ROOT);
					k.accountId = Long.toString(500000 + Math.abs(world.random.nextInt(400000)));
					published = json(new JSONObject().put("public_key", k.publicKey).put("account_id", k.accountId));
					break;
				case CONEKTA:
				case CONEKTA2:
					k.publicKey = "key_" + world.token(10);
					published = k.publicKey;
					break;
				case PEACH:
					k.publicKey = "peach.app." + world.token(8);
					k.profileToken = world.token(16);
					published = json(new JSONObject().put("app_id", k.publicKey).put("app_profile_token", k.profileToken)
							.put("live", false).put("merchant_entity_id", companyId));
					break;
				case DATACOM:
					k.txnId = world.token(12);
					k.publicKey = k.txnId;
					published = json(new JSONObject().put("url", "https://" + DATACOM_HOST + "/hpp/register").put("txn_id", k.txnId)
							.put("merchant_token", world.token(8)).put("merchant_entity_id", companyId));
					break;
				default:
					k.publicKey = "pk_standin_" + world.token(12);
					published = k.publicKey;
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			synchronized (this) {
				keys.put(k.publicKey, k);
			}
			co.processor = processor;
			co.publicKey = published;
			co.provider.mPaymentProcessor = processor;
			co.provider.mPublicPaymentKey = published;
		}
	}

	private static String json(JSONObject o) {
		return o.toString();
	}

	/** How many requests the gateways were sent. */
	synchronized int calls() {
		return calls;
	}

	private synchronized Key key(String publicKey, int processor) {
		Key k = publicKey != null ? keys.get(publicKey) : null;
		return k != null && k.processor == processor ? k : null;
	}

	// ------------------------------------------------------------------ the dispatch server's side

	/**
	 * What the dispatch server makes of the "token" of a card registration for this processor: for
	 * a token a gateway stand-in issued (a string, PayU's token, Datacom's transaction, Peach's
	 * token), the card that gateway holds for it (last digits, brand, expiry), as the real server
	 * learns them from the gateway; eWay's encrypted card opened with eWay's key; anything else (a
	 * card's own digits, as Conekta's client sends its last four) as it came.
	 */
	static Object resolve(World world, int processor, Object token) throws Wire.Fail {
		GatewayApi g = of(world);
		return g == null ? token : g.resolve(processor, token);
	}

	private synchronized Object resolve(int processor, Object token) throws Wire.Fail {
		try {
			if (token instanceof JSONObject) {
				JSONObject t = (JSONObject) token;
				if (processor == EWAY && t.optString("cardnumber", "").startsWith("eCrypted:")) {
					t = new JSONObject(t.toString());
					String number = openEway(t.optString("cardnumber", ""));
					String cvv = openEway(t.optString("cvv", ""));
					if (number == null || cvv == null) {
						throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "card data not encrypted with the company's key");
					}
					if (!cvv.matches("[0-9]{3,4}")) {
						throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "security code malformed");
					}
					t.put("cardnumber", number);
					t.put("cvv", cvv);
					return t;
				}
				if (processor == PAYULATAM && t.has("token") && t.has("cardnumber")) {
					Card card = tokens.get(t.optString("token"));
					if (card == null) {
						throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "unknown PayU token");
					}
					return card.toToken(t.optString("token"));
				}
				if (processor == DATACOM && t.has("txn_id")) {
					Card card = datacomSessions.get(t.optString("txn_id"));
					if (card == null) {
						throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "no card registered on the Datacom page");
					}
					return card.toToken(t.optString("merchant_token", t.optString("txn_id")));
				}
				return token;
			}
			if (token instanceof String) {
				String id = (String) token;
				if (processor == PEACH && id.startsWith("{")) {
					id = new JSONObject(id).optString("id", "");
					id = id.indexOf('.') == 2 ? id.substring(3) : id;
				}
				Card card = tokens.get(id);
				if (card != null) {
					return card.toToken((String) token);
				}
			}
			return token;
		} catch (JSONException e) {
			throw new Wire.Fail(Result._CARDPAY_INVALID_CARD, "malformed token: " + e.getMessage());
		}
	}

	/** Opens a value the app encrypted with eWay's key ("eCrypted:" and Base64), or null. */
	private String openEway(String value) {
		if (!value.startsWith("eCrypted:")) {
			return null;
		}
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, ewayRsa.getPrivate());
			return new String(rsa.doFinal(Base64.getDecoder().decode(value.substring(9))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = host(ex);
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = Wire.query(ex.getRequestURI().getRawQuery());
			boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			Map<String, String> form = post ? Wire.query(Wire.body(ex)) : Collections.<String, String>emptyMap();
			if (PAYU_HOST.equals(host) && path.startsWith("/payments-api/") && path.endsWith("/service.token")) {
				payu(ex, q);
			} else if (STRIPE_HOST.equals(host) && path.equals("/v1/tokens") && post) {
				stripe(ex, form);
			} else if (DATACOM_HOST.equals(host) && path.equals("/hpp/register")) {
				datacom(ex, q.get("TransactionId"), post ? form : null);
			} else if (BELVIVIO_API_HOST.equals(host) && path.startsWith("/merchants/") && path.endsWith("/device") && post) {
				belvivioDevice(ex, path.substring("/merchants/".length(), path.length() - "/device".length()));
			} else if (hostIn(host, BELVIVIO_BRIDGE_HOSTS) && path.equals("/")) {
				belvivioBridge(ex, q);
			} else if (hostIn(host, PEACH_SESSION_HOSTS) && path.equals("/transactions") && post) {
				peachSession(ex, form);
			} else if (hostIn(host, PEACH_PAYMENT_HOSTS) && path.startsWith("/frontend/ExecutePayment") && post) {
				int at = path.indexOf(";jsessionid=");
				peachExecute(ex, at < 0 ? "" : path.substring(at + ";jsessionid=".length()), form);
			} else {
				Wire.notFound(ex);
				return;
			}
			synchronized (this) {
				calls++;
			}
		} catch (JSONException e) {
			Wire.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			Wire.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) {
			return "";
		}
		int colon = h.lastIndexOf(':');
		return (colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h).toLowerCase(Locale.ROOT);
	}

	private static boolean hostIn(String host, String hosts) {
		for (String h : hosts.split(" ")) {
			if (h.equals(host)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ card checks

	/** Why a card is refused, or null: number by length and check digit, expiry month not past, CVC. */
	static String refusal(String number, String month, String year, String cvc, boolean cvcRequired) {
		String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
		if (!digits.matches("[0-9]{12,19}") || !PaymentApi.luhn(digits)) {
			return "invalid_number";
		}
		int m = parse(month);
		int y = parse(year);
		if (y >= 0 && y < 100) {
			y += 2000;
		}
		if (m < 1 || m > 12 || y < 0) {
			return "invalid_expiry";
		}
		Calendar now = Calendar.getInstance();
		if (y < now.get(Calendar.YEAR) || (y == now.get(Calendar.YEAR) && m < now.get(Calendar.MONTH) + 1)) {
			return "expired_card";
		}
		if ((cvcRequired || (cvc != null && !cvc.isEmpty())) && (cvc == null || !cvc.matches("[0-9]{3,4}"))) {
			return "invalid_cvc";
		}
		return null;
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The brand as the card list names it. */
	static String brand(String number) {
		String n = number.replaceAll("[\\s-]", "");
		if (n.startsWith("4")) {
			return "visa";
		}
		if (n.matches("^(5[1-5]|2[2-7]).*")) {
			return "mastercard";
		}
		if (n.matches("^3[47].*")) {
			return "amex";
		}
		if (n.matches("^(6011|65|64[4-9]|622).*")) {
			return "discover";
		}
		if (n.matches("^35.*")) {
			return "jcb";
		}
		if (n.matches("^3[0689].*")) {
			return "diners";
		}
		return "card";
	}

	/** Keeps an accepted card under a new token. */
	private String issue(String prefix, String number, String month, String year, String holder) {
		String token = prefix + world.token(12);
		keep(token, card(number, month, year, holder));
		return token;
	}

	private synchronized void keep(String token, Card card) {
		tokens.put(token, card);
	}

	private static Card card(String number, String month, String year, String holder) {
		String n = number.replaceAll("[\\s-]", "");
		Card c = new Card();
		c.last4 = n.substring(n.length() - 4);
		c.brand = brand(n);
		c.month = parse(month);
		int y = parse(year);
		c.year = y < 100 ? y + 2000 : y;
		c.holder = holder;
		return c;
	}

	// ------------------------------------------------------------------ PayU

	/** GET service.token?callback=..&public_key&account_id&_card[..]: answers JSONP with a token or an error_code. */
	private void payu(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String callback = q.containsKey("callback") ? q.get("callback") : "callback";
		JSONObject answer = new JSONObject();
		Key k = key(q.get("public_key"), PAYULATAM);
		String number = q.get("_card[number]");
		String method = q.get("_card[method]");
		String reason = refusal(number, q.get("_card[exp_month]"), q.get("_card[exp_year]"), null, false);
		if (q.get("public_key") == null || q.get("public_key").isEmpty()) {
			answer.put("error_code", 13).put("error", "public key not set");
		} else if (k == null) {
			answer.put("error_code", 12).put("error", "public key not valid");
		} else if (!k.accountId.equals(q.get("account_id"))) {
			answer.put("error_code", 16).put("error", "account id not valid");
		} else if (number == null || q.get("_card[name_card]") == null || q.get("_card[name_card]").trim().isEmpty() || method == null) {
			answer.put("error_code", 18).put("error", "required parameters missing");
		} else if (q.get("_card[payer_id]") == null || q.get("_card[payer_id]").isEmpty()) {
			answer.put("error_code", 4).put("error", "payer id not set");
		} else if ("invalid_expiry".equals(reason) || "expired_card".equals(reason)) {
			answer.put("error_code", 3).put("error", "expiration date not valid");
		} else if (reason != null) {
			answer.put("error_code", 1).put("error", "card data not valid");
		} else if (!franchise(method).equals(brand(number))) {
			answer.put("error_code", 10).put("error", "card does not match the franchise");
		} else {
			String token = java.util.UUID.randomUUID().toString();
			keep(token, card(number, q.get("_card[exp_month]"), q.get("_card[exp_year]"), q.get("_card[name_card]")));
			String n = number.replaceAll("\\s", "");
			answer.put("token", token).put("name", q.get("_card[name_card]")).put("payer_id", q.get("_card[payer_id]"))
					.put("method", method).put("masked_number", n.substring(0, 6) + "******" + n.substring(n.length() - 4));
		}
		Wire.send(ex, 200, "application/javascript; charset=UTF-8", (callback + "(" + answer + ")").getBytes(StandardCharsets.UTF_8));
	}

	private static String franchise(String method) {
		switch (method.toUpperCase(Locale.ROOT)) {
		case "VISA":
			return "visa";
		case "MASTERCARD":
			return "mastercard";
		case "AMERICANEXPRESS":
		case "AMEX":
			return "amex";
		case "DISCOVER":
			return "discover";
		case "JCB":
			return "jcb";
		case "DINERSCLUB":
		case "DINERS":
			return "diners";
		default:
			return "?";
		}
	}

	// ------------------------------------------------------------------ Stripe

	/** POST /v1/tokens with the publishable key as bearer and card[..]: a token, or 401 / 402 with an error. */
	private void stripe(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String pk = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
		if (key(pk, STRIPE) == null) {
			Wire.json(ex, 401, new JSONObject().put("error",
					new JSONObject().put("type", "invalid_request_error").put("message", "Invalid API Key provided")));
			return;
		}
		String number = form.get("card[number]");
		// Month and year faults both come back as "invalid_expiry" here. Stripe tells them apart
		// as invalid_expiry_month and invalid_expiry_year.
		String reason = refusal(number, form.get("card[exp_month]"), form.get("card[exp_year]"), form.get("card[cvc]"), false);
		if (reason != null) {
			Wire.json(ex, 402, new JSONObject().put("error", new JSONObject().put("type", "card_error").put("code", reason)
					.put("message", "The card was refused: " + reason.replace('_', ' '))));
			return;
		}
		String token = issue("tok_", number, form.get("card[exp_month]"), form.get("card[exp_year]"), form.get("card[name]"));
		Card c;
		synchronized (this) {
			c = tokens.get(token);
		}
		// The brand is the lower-case name brand() gives, such as "visa" or "amex". Stripe names
		// it as "Visa", "MasterCard" or "American Express".
		Wire.json(ex, 200, new JSONObject().put("id", token).put("object", "token").put("type", "card").put("used", false)
				.put("livemode", false).put("created", System.currentTimeMillis() / 1000)
				.put("card", new JSONObject().put("object", "card").put("brand", c.brand).put("last4", c.last4)
						.put("exp_month", c.month).put("exp_year", c.year).put("name", c.holder == null ? JSONObject.NULL : c.holder)));
	}

	// ------------------------------------------------------------------ Datacom

	/**
	 * The hosted card page of a transaction: GET shows the form with its hidden state; POST of the
	 * filled form redirects to the merchant's result address (…/success or …/failure) and keeps an
	 * accepted card under the transaction.
	 */
	private void datacom(HttpExchange ex, String txnId, Map<String, String> form) throws IOException {
		Key k;
		synchronized (this) {
			k = null;
			for (Key each : keys.values()) {
				if (each.processor == DATACOM && each.txnId.equals(txnId)) {
					k = each;
				}
			}
		}
		if (k == null) {
			Wire.send(ex, 404, "text/html; charset=UTF-8", "<html><body>Unknown transaction</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String state = Base64.getEncoder().encodeToString(("txn=" + txnId).getBytes(StandardCharsets.UTF_8));
		if (form == null) {
			String page = "<html><body><form method=\"post\" action=\"register?TransactionId=" + txnId + "\">"
					+ hidden("__VIEWSTATE", state) + hidden("__VIEWSTATEGENERATOR", "CA0B0334") + hidden("__EVENTVALIDATION", world.token(8))
					+ hidden("HiddenField1", txnId) + hidden("AcceptedCardTypes", "VISA,MASTERCARD,AMEX,DISCOVER,JCB,DINERS")
					+ hidden("hdfMerchantNo", Integer.toString(k.companyId))
					+ "<input id=\"txtCardNumber\" name=\"txtCardNumber\"/><input id=\"txtCardName\" name=\"txtCardName\"/>"
					+ "<input id=\"ddlCardExpiryMonth\" name=\"ddlCardExpiryMonth\"/><input id=\"ddlCardExpiryYear\" name=\"ddlCardExpiryYear\"/>"
					+ "<input id=\"txtCSCCode\" name=\"txtCSCCode\"/><input type=\"submit\" id=\"btnPay\" name=\"btnPay\" value=\"Register\"/>"
					+ "</form></body></html>";
			Wire.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The page's own state must come back, and the pay button must be what was pressed.
		if (!state.equals(form.get("__VIEWSTATE")) || !"btnPay".equals(form.get("__EVENTTARGET"))) {
			Wire.send(ex, 400, "text/html; charset=UTF-8", "<html><body>Invalid post back</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String number = form.get("txtCardNumber");
		String reason = form.get("txtCardName") == null || form.get("txtCardName").trim().isEmpty() ? "invalid_name"
				: refusal(number, form.get("ddlCardExpiryMonth"), form.get("ddlCardExpiryYear"), form.get("txtCSCCode"), false);
		String result;
		if (reason == null) {
			synchronized (this) {
				datacomSessions.put(txnId, card(number, form.get("ddlCardExpiryMonth"), form.get("ddlCardExpiryYear"), form.get("txtCardName")));
			}
			result = "success";
		} else {
			result = "failure";
		}
		// The merchant's result address is plain http, which a client on https does not follow on
		// its own.
		ex.getResponseHeaders().set("Location", "http://" + DATACOM_HOST + "/hpp/result/" + result + "?TransactionId=" + txnId
				+ (reason != null ? "&reason=" + reason : ""));
		Wire.send(ex, 302, "text/html; charset=UTF-8", ("<html><body>" + result + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String hidden(String id, String value) {
		return "<input type=\"hidden\" id=\"" + id + "\" name=\"" + id + "\" value=\"" + value + "\"/>";
	}

	// ------------------------------------------------------------------ Belvivio

	/** POST /merchants/{public key}/device with the key as basic-auth user: a new device id under "data". */
	private void belvivioDevice(HttpExchange ex, String publicKey) throws IOException, JSONException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String user = null;
		if (auth != null && auth.startsWith("Basic ")) {
			String plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			user = plain.indexOf(':') >= 0 ? plain.substring(0, plain.indexOf(':')) : plain;
		}
		if (key(publicKey, BELVIVIO) == null || !publicKey.equals(user)) {
			Wire.json(ex, 401, new JSONObject().put("error", "Access Denied"));
			return;
		}
		Wire.json(ex, 200, new JSONObject().put("data", new JSONObject().put("id", "dev_" + world.token(10))));
	}

	/** GET /?channel.id&transaction.mode&account.*&jsonPFunction: JSONP with the processing result and the token. */
	private void belvivioBridge(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String callback = q.get("jsonPFunction");
		if (callback == null || callback.isEmpty()) {
			Wire.notFound(ex);
			return;
		}
		JSONObject transaction = new JSONObject().put("mode", q.get("transaction.mode")).put("channel", q.get("channel.id"));
		String number = q.get("account.number");
		String reason = key(q.get("channel.id"), BELVIVIO) == null ? "unknown_channel"
				: refusal(number, q.get("account.expiry.month"), q.get("account.expiry.year"), q.get("account.verification"), true);
		if (reason == null) {
			String token = issue("", number, q.get("account.expiry.month"), q.get("account.expiry.year"), q.get("account.holder"));
			transaction.put("processing", new JSONObject().put("result", "ACK").put("code", "000.100.112"));
			transaction.put("identification", new JSONObject().put("uniqueId", token).put("shortId", token.substring(0, 12)));
		} else {
			transaction.put("processing", new JSONObject().put("result", "NOK").put("code", "100.100.101").put("reason", reason));
		}
		Wire.send(ex, 200, "application/javascript; charset=UTF-8",
				(callback + "(" + new JSONObject().put("transaction", transaction) + ")").getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ Peach (mobile.connect)

	/** POST /transactions: opens a session for the application and profile token; 201 with its ids. */
	private void peachSession(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
		Key k = key(form.get("applicationIdentifier"), PEACH);
		if (k == null || !k.profileToken.equals(form.get("profileToken"))) {
			Wire.json(ex, 403, new JSONObject().put("status", "error").put("message", "unknown application or profile token"));
			return;
		}
		String mobileId = world.token(16);
		String sessionId = world.token(16).toUpperCase(Locale.ROOT);
		synchronized (this) {
			peachSessions.put(sessionId, new String[] { mobileId, k.publicKey, form.get("customIdentifier") });
		}
		Wire.json(ex, 201, new JSONObject().put("status", "ok").put("data",
				new JSONObject().put("transactionGroupIdentifier", mobileId).put("processorSessionIdentifier", sessionId)));
	}

	/**
	 * POST /frontend/ExecutePayment;jsessionid=..: checks the card and answers a page whose script
	 * goes to the result address (success with the card's unique identifier, or failure).
	 */
	private void peachExecute(HttpExchange ex, String sessionId, Map<String, String> form) throws IOException {
		String[] session;
		synchronized (this) {
			session = peachSessions.get(sessionId);
		}
		String target;
		if (session == null) {
			target = PEACH_RESULT_BASE + "transactionnotfound/result/failure/?";
		} else {
			String number = form.get("ACCOUNT.NUMBER");
			String reason = refusal(number, form.get("ACCOUNT.EXPIRY_MONTH"), form.get("ACCOUNT.EXPIRY_YEAR"), form.get("ACCOUNT.VERIFICATION"), false);
			if (reason == null && !peachBrand(form.get("ACCOUNT.BRAND")).equals(brand(number))) {
				reason = "brand_mismatch";
			}
			String unique = reason == null ? issue("", number, form.get("ACCOUNT.EXPIRY_MONTH"), form.get("ACCOUNT.EXPIRY_YEAR"), form.get("ACCOUNT.HOLDER"))
					: world.token(16);
			String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
			target = PEACH_RESULT_BASE + session[0] + "/result/" + (reason == null ? "success" : "failure")
					+ "?processorReturnCode=" + (reason == null ? "000.100.110" : "100.100.101")
					+ "&processorUniqueIdentifier=" + unique + "&processorShortIdentifier=" + unique.substring(0, 12)
					+ "&processorTimestamp=" + encode(stamp) + "&processorCustomIdentifier=" + (session[2] == null ? "" : encode(session[2]))
					+ "&processorReturnMessage=" + encode(reason == null ? "Request successfully processed" : "Card refused " + reason);
			synchronized (this) {
				peachSessions.remove(sessionId);
			}
		}
		String page = "<html><head><script type=\"text/javascript\">document.location.href=\"" + target + "\";</script></head><body></body></html>";
		Wire.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String peachBrand(String brand) {
		if (brand == null) {
			return "?";
		}
		switch (brand) {
		case "VISA":
			return "visa";
		case "MASTER":
			return "mastercard";
		case "AMEX":
			return "amex";
		case "DINERS":
			return "diners";
		case "JCB":
			return "jcb";
		default:
			return "?";
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
