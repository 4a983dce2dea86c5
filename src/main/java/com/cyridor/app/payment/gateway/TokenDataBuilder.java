/*
 * Static helpers that build the JSON body for a user's card, one variant per gateway. Every
 * variant puts the user id under userid and the gateway number under processor. They differ in
 * what goes under token: a plain string, a nested object of raw card fields, or a gateway-specific
 * token object. They also differ in whether brand, company_id and meta are added. Any
 * JSONException from the org.json calls is passed to the caller.
 */
package com.cyridor.app.payment.gateway;

import com.cyridor.devicetracker.datatypes.BaseClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenDataBuilder {
    /**
     * Flat form in which the token is a plain string. The overload below is the same but leaves
     * out company_id.
     */
    public static JSONObject buildFromToken(BaseClient user, String token, int processor_id, int company_id) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", user.mId);
        json.put("token", token);
        json.put("processor", processor_id);
        json.put("company_id", company_id);
        return json;
    }

    public static JSONObject buildFromToken(BaseClient user, String token, int processor_id) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", user.mId);
        json.put("token", token);
        json.put("processor", processor_id);
        return json;
    }

    /**
     * The token here is a nested object holding the full card number, expiry, cvv, holder name and
     * the user's country. brand and company_id sit at the top level.
     */
    public static JSONObject buildFromForm(BaseClient user, int company_id, String holderName, String accountNumber, String expiration, String securityCode, String brand, int processor_id) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject token = new JSONObject();
        json.put("userid", user.mId);
        json.put("processor", processor_id);
        json.put("brand", brand);
        json.put("company_id", company_id);

        token.put("country", user.mCountry);
        token.put("cardnumber", accountNumber);
        token.put("expirationdate", expiration);
        token.put("cvv", securityCode);
        token.put("cardholder", holderName);
        json.put("token", token);

        return json;
    }

    /**
     * company_id is a String here, so it goes out as a JSON string rather than a number. idCards
     * must be JSON array text, such as ["a","b"], or the JSONArray constructor throws. A null
     * idCards leaves meta as an empty object.
     */
    public static JSONObject buildFromPayuLatam(BaseClient user, String company_id, String cardtoken, String last4Digits, String expiration, String brand, String idCards, int processor_id) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject tokenData = new JSONObject();
        json.put("userid", user.mId);
        json.put("processor", processor_id);
        json.put("brand", brand);
        json.put("company_id", company_id);

        tokenData.put("cardnumber", last4Digits);
        tokenData.put("expirationdate", expiration);
        tokenData.put("token", cardtoken);

        json.put("token", tokenData);

        JSONObject metaData = new JSONObject();
        if (idCards != null) {
            metaData.put("id_cards", new JSONArray(idCards));
        }
        json.put("meta", metaData);

        return json;
    }
    /**
     * Brand and the last four digits go inside the token object, and no top-level brand is added.
     */
    public static JSONObject buildFromConekta(BaseClient user, String tokenId, String cardType, String last4, int processor_id, int company_id) throws JSONException {
        JSONObject tokenData = new JSONObject();
        tokenData.put("last4", last4);
        tokenData.put("brand", cardType);
        tokenData.put("token", tokenId);

        JSONObject json = new JSONObject();
        json.put("token", tokenData);
        json.put("userid", user.mId);
        json.put("processor", processor_id);
        json.put("company_id", company_id);
        return json;
    }


    /**
     * Puts the given token object under token as it is and always adds an empty meta object.
     * company_id is again a String.
     */
    public static JSONObject buildFromDatacom(BaseClient user, String company_id, JSONObject cardtoken, String brand, int processor_id) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", user.mId);
        json.put("processor", processor_id);
        json.put("brand", brand);
        json.put("company_id", company_id);
        json.put("token", cardtoken);
        json.put("meta", new JSONObject());
        return json;
    }
}
