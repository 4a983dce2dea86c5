package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the result from the bridge
 */
public class BridgeResponse implements Parcelable {

    /**
     * The Transaction.
     */
    private BridgeElvResult transaction;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeResponse() {
        // as this is private, an empty constructor is needed
    }

    /**
     * Instantiates a new BridgeMain (Parcel).
     *
     * @param in the Parcel with the values of this BridgeMain
     */
    BridgeResponse(final Parcel in) {
        // Builds the object only from the parcel. All state comes from readFromParcel.
        super();

        readFromParcel(in);
    }

    /**
     * Describe contents int.
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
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
        // The nested result is the only item written. A null transaction goes in as a null marker
        // and reads back as null.
        dest.writeParcelable(transaction, 0);
    }

    /**
     * Reads the object from a Parcel into this object.
     *
     * @param source the Parcel to read from
     */
    private void readFromParcel(final Parcel source) {
        // Must mirror writeToParcel. The class loader of BridgeElvResult is needed to resolve the
        // nested type.
        transaction = source.readParcelable(BridgeElvResult.class.getClassLoader());
    }

    /**
     * Instantiates a new BridgeMain from a Parcel.
     */
    public static final Parcelable.Creator<BridgeResponse> CREATOR =
            new RecordCreator();

    /**
     * Gets the returned Transaction.
     *
     * @return the transaction
     */
    public final BridgeElvResult getTransaction() {
        return transaction;
    }

    /**
     * Fills this class with data from a JSON string.
     *
     * @param in a JSON string containing the data
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    private void fillFromJson(final String in) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves transaction null.
        boolean found = false;
        JSONObject json = new JSONObject(in);
        if (!json.isNull("transaction")) {
            // The nested object is turned back into text and parsed again by BridgeElvResult,
            // which throws if none of its own keys are present.
            transaction = BridgeElvResult.fromJson(json.get("transaction").toString());
            found = true;
        }

        // Only an object with a non-null transaction key is accepted. For example, {} is rejected.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeMain, no matching fields found ");
        }
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeMain with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeResponse fromJson(final String jsonString) throws JSONException {
        // Same rules as fillFromJson, applied to a fresh instance. Keep the two in step.
        BridgeResponse result = new BridgeResponse();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        if (!json.isNull("transaction")) {
            result.transaction = BridgeElvResult.fromJson(json.get("transaction").toString());
            found = true;
        }

        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeMain, no matching fields found ");
        }
        return result;
    }

    /**
     * Statically instantiates an array of  objects from a JSONArray.
     *
     * @param jsonArray a JSON string containing the array
     * @return a collection of BridgeMain objects with the values of the JSONArray
     * @throws JSONException thrown if the JSON is invalid or an element has no matching fields.
     */
    static Collection<BridgeResponse> fromJsonArray(final String jsonArray)
            throws JSONException {
        // Every element must parse on its own. One bad element throws, and no list is returned.
        JSONArray jsA = new JSONArray(jsonArray);
        BridgeResponse[] result =
                new BridgeResponse[jsA.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = BridgeResponse.fromJson(jsA.get(i).toString());
        }
        // The list is fixed-size and backed by the array. For example, "[]" gives an empty list
        // and a two-element array gives two entries.
        return Arrays.asList(result);
    }

}
