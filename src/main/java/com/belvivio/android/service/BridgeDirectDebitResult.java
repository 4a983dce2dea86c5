package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The processing result of a bridge transaction.
 */
public class BridgeDirectDebitResult implements Parcelable {

    /**
     * The result value of a successful processing.
     */
    static final String RESULT_ACK = "ACK";

    /**
     * The Result, ACK when the processing succeeded.
     */
    private String result;

    /**
     * The processing return code.
     */
    private String code;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeDirectDebitResult() {
    }

    /**
     * Instantiates a new BridgeDirectDebitResult (Parcel).
     *
     * @param in the Parcel with the values of this BridgeDirectDebitResult
     */
    BridgeDirectDebitResult(final Parcel in) {
        super();

        // Reads in the order writeToParcel writes, result then code. Swapping either side swaps
        // the two values.
        result = in.readString();
        code = in.readString();
    }

    /**
     * Describe contents int.
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this object to a parcel, in the order the Parcel constructor reads it.
     *
     * @param dest  the Parcel to write to
     * @param flags additional options
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(result);
        dest.writeString(code);
    }

    /**
     * Instantiates a new BridgeDirectDebitResult from a Parcel.
     */
    public static final Parcelable.Creator<BridgeDirectDebitResult> CREATOR =
            new Parcelable.Creator<BridgeDirectDebitResult>() {
                @Override
                public BridgeDirectDebitResult createFromParcel(final Parcel in) {
                    return new BridgeDirectDebitResult(in);
                }

                @Override
                public BridgeDirectDebitResult[] newArray(final int size) {
                    return new BridgeDirectDebitResult[size];
                }
            };

    /**
     * Gets the result.
     *
     * @return the result, ACK for a successful processing
     */
    public final String getResult() {
        // Null when the JSON had no result. Compare it against RESULT_ACK.
        return result;
    }

    /**
     * Gets the processing return code.
     *
     * @return the code
     */
    public final String getCode() {
        // Null when the JSON had no code.
        return code;
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeDirectDebitResult with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeDirectDebitResult fromJson(final String jsonString) throws JSONException {
        BridgeDirectDebitResult result = new BridgeDirectDebitResult();
        // Either key alone sets this, so an object with only "code" still parses and leaves result
        // null.
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        // isNull is true both for a missing key and for a JSON null.
        if (!json.isNull("result")) {
            result.result = json.getString("result");
            found = true;
        }
        if (!json.isNull("code")) {
            result.code = json.getString("code");
            found = true;
        }

        // Throws only when neither key has a value, for example {} or {"result":null,"code":null}.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeDirectDebitResult, no matching fields found ");
        }
        return result;
    }

}
