/*
 * Receives the result of registering a card: token data as JSON, or the exception.
 */
package com.cyridor.app.payment.gateway;

import org.json.JSONObject;

public interface CardTokenizerCallback {
    void onSuccess(JSONObject tokenData);
    void onFailure(Exception e);
}
