package com.mobile.connect.provider.async.model;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a registration: the transaction's identifier at the gateway and the payment
 * session opened for it.
 */
public class SessionJsonResponse {
    private String _mobileIdentifier;
    private String _sessionIdentifier;

    public String getMobileIdentifier() {
        return _mobileIdentifier;
    }

    public String getSessionIdentifier() {
        return _sessionIdentifier;
    }

    /**
     * Parses a registration reply of the form
     * {"status":"ok","data":{"transactionGroupIdentifier":..,"processorSessionIdentifier":..}};
     * non-JSON input or a missing key gives the illegal-response error.
     */
    public static SessionJsonResponse parseJson(String response) throws PWException {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing status counts as an illegal answer. A status other than "ok" is reported
            // as missing or malformed instead.
            if (!jsonObject.has("status")) {
                throw new PWException(PWError._getConnectionIllegalResponseRegistering());
            }
            if (!jsonObject.getString("status").equals("ok")) {
                throw new PWException(PWError._getMissingMalformedError(""));
            }

            // getJSONObject and getString throw JSONException for a missing key, and the catch
            // turns that into the illegal-response error.
            JSONObject data = jsonObject.getJSONObject("data");

            SessionJsonResponse sessionResponse = new SessionJsonResponse();
            sessionResponse._mobileIdentifier = data.getString("transactionGroupIdentifier");
            sessionResponse._sessionIdentifier = data.getString("processorSessionIdentifier");
            return sessionResponse;

        } catch (JSONException e) {
            throw new PWException(PWError._getConnectionIllegalResponseRegistering());
        }
    }
}
