package com.belvivio.android.service;

import com.belvivio.android.api.Refund;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge answer carrying a refund.
 */
public class BridgeRefundResult {

    /**
     * The Refund.
     */
    private Refund refund;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeRefundResult() {
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeRefundResult with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeRefundResult fromJson(final String jsonString) throws JSONException {
        BridgeRefundResult result = new BridgeRefundResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        // A missing "refund" and "refund": null both lead to the exception.
        if (!json.isNull("refund")) {
            // A refund without an id makes Refund.fromJson throw, which fails this parse too.
            result.refund = Refund.fromJson(json.get("refund").toString());
            found = true;
        }

        // Any other keys in the answer are ignored.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeRefundResult, no matching fields found ");
        }
        return result;
    }

}
