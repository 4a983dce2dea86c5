/*
 * Parses the JSON reply of a transaction status query into the mobile identifier, provider mode
 * and transaction state. Every parse failure, whether bad JSON, a missing key or an unknown
 * payment code, surfaces as a PWException. A reported payment code becomes a state through the
 * target-state mapping of TransactionStateValidator.
 */
package com.mobile.connect.provider.async.model;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.provider.PWTransactionState;
import com.mobile.connect.provider.async.TransactionMethod;
import com.mobile.connect.provider.async.TransactionStateValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryStatusReponse {
    private String _mobileIdentifier;
    private PWTransactionState _transactionState;
    private PWConnect.PWProviderMode _providerMode;

    public String getMobileIdentifier() {
        return _mobileIdentifier;
    }

    public void setMobileIdentifier(String _mobileIdentifier) {
        this._mobileIdentifier = _mobileIdentifier;
    }

    public PWTransactionState getTransactionState() {
        return _transactionState;
    }

    public void setTransactionState(PWTransactionState _transactionState) {
        this._transactionState = _transactionState;
    }

    public PWConnect.PWProviderMode getProviderMode() {
        return _providerMode;
    }

    public void setProviderMode(PWConnect.PWProviderMode _providerMode) {
        this._providerMode = _providerMode;
    }

    public QueryStatusReponse() {
    }

    /**
     * Missing "data" or any of its three keys raises a JSONException, which is reported as an
     * illegal status response.
     */
    public static QueryStatusReponse parseJson(String response) throws PWException {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A reply without "status" is rejected as an illegal response before anything else is
            // read.
            if (!jsonObject.has("status")) {
                throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
            } else {
                // Any status other than "ok" gets the malformed-response error, not the
                // illegal-response one.
                if (jsonObject.getString("status").equals("ok")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    QueryStatusReponse statusReponse = new QueryStatusReponse();

                    statusReponse.setMobileIdentifier(data.getString("transactionGroupIdentifier"));
                    // A JSON null read with getString comes back as the text "null". When
                    // processingType is null, the provider mode is left unset.
                    if (!data.getString("processingType").equals("null")) {
                        statusReponse.setProviderMode(getMode(data.getString("processingType")));
                    }
                    // A null transaction type means nothing has been processed yet. Otherwise the
                    // type is taken as a payment code. Example: a debit code maps to DEBIT and
                    // then to COMPLETED_OK.
                    if (data.getString("transactionType").equals("null")) {
                        statusReponse.setTransactionState(PWTransactionState.INITIALIZED_NOT_PROCESSED);
                    } else {
                        statusReponse.setTransactionState(getState(data.getString("transactionType")));
                    }

                    return statusReponse;
                } else {
                    throw new PWException(PWError._getMissingMalformedError(""));
                }
            }

        } catch (JSONException e) {
            throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
        }
    }

    /**
     * Only "live", in any letter case, gives LIVE; every other value, unknown ones included, gives
     * TEST.
     */
    private static PWConnect.PWProviderMode getMode(String processingType) {
        if (processingType.equalsIgnoreCase("live")) {
            return PWConnect.PWProviderMode.LIVE;
        } else {
            return PWConnect.PWProviderMode.TEST;
        }
    }

    private static PWTransactionState getState(String transactionTypeResponse) throws PWException {
        TransactionMethod method;

        try {
            method = TransactionMethod.transactionMethodForPaymentCode(transactionTypeResponse);
        } catch (IllegalArgumentException e) {
            throw new PWException(PWError._getConnectionIllegalResponseQueryingStatus());
        }

        PWTransactionState transactionState = TransactionStateValidator.getTargetStateForTransactionMethod(method);
        return transactionState;
    }
}
