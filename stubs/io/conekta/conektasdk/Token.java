// Stand-in for the Conekta SDK's Token (card billing service): checks the card itself and answers a token, or an error, as JSON to the listener on the caller's thread.
package io.conekta.conektasdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.UUID;

public class Token {

    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private CreateToken mListener;

    /**
     * The activity is not needed here: the answer goes to the calling thread.
     */
    public Token(Activity activity) {
    }

    public Token() {
    }

    public void onCreateTokenListener(CreateToken listener) {
        mListener = listener;
    }

    /**
     * Checks the card (number by Luhn, expiry not past, CVC of 3 or 4 digits) and answers,
     * after the call returns, on the calling thread's looper (the main one if it has none).
     */
    public void create(Card card) {
        final JSONObject answer = answer(card);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCreateTokenReady(answer);
                }
            }
        });
    }

    /**
     * This stub decides the answer on the device and sends nothing to Conekta, unlike the SDK,
     * which posts the card to the Conekta API and passes on the JSON the service returns; here
     * every reply is one of these local errors or a token with a random id and livemode false.
     */
    private static JSONObject answer(Card card) {
        try {
            if (Conekta.getPublicKey() == null || Conekta.getPublicKey().isEmpty()) {
                return error("authentication_error", "missing_public_key", null, "No public key was set.");
            }
            String number = card.mNumber == null ? "" : card.mNumber.replaceAll("[ -]", "");
            if (!number.matches("\\d{13,19}") || !passesLuhn(number)) {
                return error("parameter_validation_error", "invalid_number", "card[number]", "The card number is not valid.");
            }
            int month = parse(card.mExpMonth);
            if (month < 1 || month > 12) {
                return error("parameter_validation_error", "invalid_expiry_month", "card[exp_month]", "The expiry month is not valid.");
            }
            int year = parse(card.mExpYear);
            if (year >= 0 && year < 100) {
                year += 2000;
            }
            if (year < 0) {
                return error("parameter_validation_error", "invalid_expiry_year", "card[exp_year]", "The expiry year is not valid.");
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            int thisMonth = now.get(Calendar.MONTH) + 1;
            if (year < thisYear || (year == thisYear && month < thisMonth)) {
                return error("parameter_validation_error", "expired_card", "card[exp_year]", "The card has expired.");
            }
            if (card.mCvc == null || !card.mCvc.matches("\\d{3,4}")) {
                return error("parameter_validation_error", "invalid_cvc", "card[cvc]", "The security code is not valid.");
            }

            JSONObject token = new JSONObject();
            token.put("id", "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 17));
            token.put("object", "token");
            token.put("used", false);
            token.put("livemode", false);
            if (Conekta.getDeviceSessionId() != null) {
                token.put("device_fingerprint", Conekta.getDeviceSessionId());
            }
            if (Conekta.getApiVersion() != null) {
                token.put("api_version", Conekta.getApiVersion());
            }
            return token;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject error(String type, String code, String param, String message) throws JSONException {
        JSONObject error = new JSONObject();
        error.put("object", "error");
        error.put("type", type);
        error.put("code", code);
        if (param != null) {
            error.put("param", param);
        }
        error.put("message", message);
        error.put("message_to_purchaser", message);
        return error;
    }
}
