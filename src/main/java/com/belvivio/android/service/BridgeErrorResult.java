package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error answer of the bridge.
 */
public class BridgeErrorResult implements Parcelable {

    /**
     * The error text.
     */
    private String error;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeErrorResult() {
    }

    /**
     * Instantiates a new BridgeErrorResult (Parcel).
     *
     * @param in the Parcel with the values of this BridgeErrorResult
     */
    BridgeErrorResult(final Parcel in) {
        super();

        // The only value, read back exactly as writeToParcel wrote it.
        error = in.readString();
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
        dest.writeString(error);
    }

    /**
     * Instantiates a new BridgeErrorResult from a Parcel.
     */
    public static final Parcelable.Creator<BridgeErrorResult> CREATOR =
            new ResponseParcelCreator();

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeErrorResult with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeErrorResult fromJson(final String jsonString) throws JSONException {
        // Error stays null until the "error" key is found.
        BridgeErrorResult result = new BridgeErrorResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        // A missing key and "error": null both skip this branch.
        if (!json.isNull("error")) {
            // getString gives a nested error object as its JSON text.
            result.error = json.getString("error");
            found = true;
        }

        // Reached for {} or {"error":null}; any other keys are ignored.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeErrorResult, no matching fields found ");
        }
        return result;
    }

}
