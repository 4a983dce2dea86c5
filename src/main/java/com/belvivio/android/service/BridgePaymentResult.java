package com.belvivio.android.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge answer carrying a payment.
 */
public class BridgePaymentResult {

    /**
     * The Payment.
     */
    private BridgePayment payment;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgePaymentResult() {
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgePaymentResult with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgePaymentResult fromJson(final String jsonString) throws JSONException {
        BridgePaymentResult result = new BridgePaymentResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        // A missing "payment" and "payment": null both lead to the exception.
        if (!json.isNull("payment")) {
            // The nested value is turned back into text for BridgePayment.fromJson. If that parse
            // throws, this whole answer fails.
            result.payment = BridgePayment.fromJson(json.get("payment").toString());
            found = true;
        }

        // Any other keys in the answer are ignored.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgePaymentResult, no matching fields found ");
        }
        return result;
    }

}
