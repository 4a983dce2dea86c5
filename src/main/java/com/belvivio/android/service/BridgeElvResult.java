package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Bridge transaction.
 */
public class BridgeElvResult implements Parcelable {

    /**
     * The Mode.
     */
    private String mode;

    /**
     * The Channel.
     */
    private String channel;

    /**
     * The Response.
     */
    private String response;

    /**
     * The Payment.
     */
    private BridgePayment payment;

    /**
     * The Processing.
     */
    private BridgeDirectDebitResult processing;

    /**
     * The Identification.
     */
    private BridgeCreditCardResult identification;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeElvResult() {
        // as this is private, an empty constructor is needed
    }

    /**
     * Instantiates a new BridgeTransaction (Parcel).
     *
     * @param in the Parcel with the values of this BridgeTransaction
     */
    BridgeElvResult(final Parcel in) {
        super();

        // All six fields are set from the parcel in the order writeToParcel uses.
        readFromParcel(in);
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
     * Writes this object to a parcel.
     *
     * @param dest  the Parcel to write to
     * @param flags additional options
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order is three strings, then three nested objects. readFromParcel must read the same
        // types in the same order, or later items are misread.
        dest.writeString(mode);
        dest.writeString(channel);
        dest.writeString(response);
        // A null nested object is written as a null marker and reads back as null, so partly
        // filled results survive the round trip.
        dest.writeParcelable(payment, 0);
        dest.writeParcelable(processing, 0);
        dest.writeParcelable(identification, 0);
    }

    /**
     * Reads the object from a Parcel into this object.
     *
     * @param source the Parcel to read from
     */
    private void readFromParcel(final Parcel source) {
        // Mirrors writeToParcel. Each nested type needs its own class loader so readParcelable can
        // resolve it.
        mode = source.readString();
        channel = source.readString();
        response = source.readString();
        payment = source.readParcelable(BridgePayment.class.getClassLoader());
        processing = source.readParcelable(BridgeDirectDebitResult.class.getClassLoader());
        identification = source.readParcelable(BridgeCreditCardResult.class.getClassLoader());
    }

    /**
     * Instantiates a new BridgeTransaction from a Parcel.
     */
    public static final Parcelable.Creator<BridgeElvResult> CREATOR =
            new MethodCreator();

    /**
     * Gets the transaction mode.
     *
     * @return the mode
     */
    private String getMode() {
        return mode;
    }

    /**
     * Gets the channel of this transaction.
     *
     * @return the channel
     */
    private String getChannel() {
        return channel;
    }

    /**
     * Gets the transaction response.
     *
     * @return the response
     */
    private String getResponse() {
        return response;
    }

    /**
     * Gets the transaction payment.
     *
     * @return the payment
     */
    private BridgePayment getPayment() {
        return payment;
    }

    /**
     * Gets the transaction processing.
     *
     * @return the processing
     */
    public final BridgeDirectDebitResult getProcessing() {
        return processing;
    }

    /**
     * Gets the transaction identification.
     *
     * @return the identification
     */
    public final BridgeCreditCardResult getIdentification() {
        return identification;
    }

    /**
     * Fills this class with data from a JSON string.
     *
     * @param in a JSON string containing the data
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    private void fillFromJson(final String in) throws JSONException {
        boolean found = false;
        JSONObject json = new JSONObject(in);
        // isNull is true for a missing key and for JSON null. Either case leaves the field null.
        if (!json.isNull("mode")) {
            // getString coerces a non-string value, so a number arrives as its text.
            mode = json.getString("mode");
            found = true;
        }
        if (!json.isNull("channel")) {
            channel = json.getString("channel");
            found = true;
        }
        if (!json.isNull("response")) {
            response = json.getString("response");
            found = true;
        }
        if (!json.isNull("payment")) {
            // The nested object is re-serialised and parsed by its own class. That parse throws if
            // it has none of its keys, and the whole result fails with it.
            payment = BridgePayment.fromJson(json.get("payment").toString());
            found = true;
        }
        if (!json.isNull("processing")) {
            processing = BridgeDirectDebitResult.fromJson(json.get("processing").toString());
            found = true;
        }
        if (!json.isNull("identification")) {
            identification = BridgeCreditCardResult.fromJson(json.get("identification").toString());
            found = true;
        }

        // Any single known key is enough, and the rest stay null. Only an object with none of the
        // six keys, such as {}, is rejected.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeTransaction, no matching fields found ");
        }
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeTransaction with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeElvResult fromJson(final String jsonString) throws JSONException {
        // Same rules as fillFromJson, applied to a fresh instance. BridgeResponse uses this for
        // its transaction object.
        BridgeElvResult result = new BridgeElvResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        if (!json.isNull("mode")) {
            result.mode = json.getString("mode");
            found = true;
        }
        if (!json.isNull("channel")) {
            result.channel = json.getString("channel");
            found = true;
        }
        if (!json.isNull("response")) {
            result.response = json.getString("response");
            found = true;
        }
        if (!json.isNull("payment")) {
            result.payment = BridgePayment.fromJson(json.get("payment").toString());
            found = true;
        }
        if (!json.isNull("processing")) {
            result.processing = BridgeDirectDebitResult.fromJson(json.get("processing").toString());
            found = true;
        }
        // For example, {"identification":{"uniqueId":"u1"}} alone is accepted.
        // getIdentification().getUniqueId() then returns u1, and every other field is null.
        if (!json.isNull("identification")) {
            result.identification = BridgeCreditCardResult.fromJson(
                    json.get("identification").toString());
            found = true;
        }

        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeTransaction, no matching fields found ");
        }
        return result;
    }

    /**
     * Statically instantiates an array of  objects from a JSONArray.
     *
     * @param jsonArray a JSON string containing the array
     * @return a collection of BridgeTransaction objects with the values of the JSONArray
     * @throws JSONException thrown if the JSON is invalid or an element has no matching fields.
     */
    static Collection<BridgeElvResult> fromJsonArray(final String jsonArray)
            throws JSONException {
        // Each element is parsed independently. One element that fails throws for the whole array.
        JSONArray jsA = new JSONArray(jsonArray);
        BridgeElvResult[] result =
                new BridgeElvResult[jsA.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = BridgeElvResult.fromJson(jsA.get(i).toString());
        }
        // The list is fixed-size and backed by the array. "[]" gives an empty list.
        return Arrays.asList(result);
    }

}
