/*
 * Turns a parsed tokenization reply into a token record, or into a failure, for the
 * card-registration callback. handleSuccess first checks for a known gateway error code. It then
 * reads the token and combines it with the masked card map that registerCard passed as user data.
 */
package com.cyridor.app.payment.gateway.payulatam;

import android.util.Log;

import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.TokenDataBuilder;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.web.JSONResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

class PayuLatamResponseHandler implements JSONResponseListener {
    final CardTokenizerCallback callback;
    final BaseClient userProfile;

    final PayuLatam payuLatam;

    PayuLatamResponseHandler(PayuLatam saferpay, BaseClient userProfile_, CardTokenizerCallback callback_) {
        payuLatam = saferpay;
        callback = callback_;
        userProfile = userProfile_;
    }

    @Override
    public void handleSuccess(String method, Object userData, JSONObject json) {
        try {
            // A value of -1 means error_code is absent. A code that is not in the table is ignored
            // here, and the token check below decides the outcome.
            int payUErrorCode = json.optInt("error_code", -1);
            if(payUErrorCode != -1 && payuLatam.errorCodes.get(payUErrorCode) != null){
                Log.d(PayuLatam.TAG, "Error " + payUErrorCode + ": " + payuLatam.errorCodes.get(payUErrorCode));
                throw new Exception("Unable to tokenize");
            }
            String tokenId = json.optString("token");

            // userData is the masked map built in registerCard, and a value of any other type
            // fails the cast and ends in onFailure. The expiry is rebuilt as MM/YYYY, or as a lone
            // slash when the date was not parsed.
            @SuppressWarnings("unchecked")
            HashMap<String, String> tokenMap = (HashMap<String, String>) userData;

            if(tokenId != null && tokenId.length() != 0 )
                callback.onSuccess(TokenDataBuilder.buildFromPayuLatam(userProfile,
                        tokenMap.get("company_id"),
                        tokenId,
                        tokenMap.get("number"),
                        tokenMap.get("exp_month") + "/" + tokenMap.get("exp_year"),
                        tokenMap.get("method"),
                        tokenMap.get("id_cards"),
                        PayuLatam.GATEWAY
                ));
            else
                throw new Exception("Unable to tokenize");
        } catch(Exception e) {
            callback.onFailure(e);
        }
    }

    @Override
    public int handleFailure(String method, Object userData, int result) {
        // The numeric code is only logged. The callback gets a generic exception, and the code is
        // returned unchanged.
        Log.d(PayuLatam.TAG, "Card registration error: " + Integer.toString(result));
        callback.onFailure(new Exception("Unable to tokenize"));
        return result;
    }
}
