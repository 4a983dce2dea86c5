package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Identification.
 */
public class BridgeCreditCardResult implements Parcelable {

    /**
     * The Short id.
     */
    private String shortId;

    /**
     * The Unique id.
     */
    private String uniqueId;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeCreditCardResult() {
        // as this is private, an empty constructor is needed
    }

    /**
     * Instantiates a new BridgeIdentification (Parcel).
     *
     * @param in the Parcel with the values of this BridgeIdentification
     */
    BridgeCreditCardResult(final Parcel in) {
        super();

        // Both ids are set from the parcel in the order writeToParcel uses.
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
        // Two strings are written in this order: short id, then unique id. readFromParcel must
        // match, or the two values swap silently.
        dest.writeString(shortId);
        dest.writeString(uniqueId);
    }

    /**
     * Reads the object from a Parcel into this object.
     *
     * @param source the Parcel to read from
     */
    private void readFromParcel(final Parcel source) {
        // Mirrors writeToParcel. Both values are strings, so a wrong order would not fail, only
        // exchange them.
        shortId = source.readString();
        uniqueId = source.readString();
    }

    /**
     * Instantiates a new BridgeIdentification from a Parcel.
     */
    public static final Parcelable.Creator<BridgeCreditCardResult> CREATOR =
            new ChargeCreator();

    /**
     * Gets the short id.
     *
     * @return the short id
     */
    private String getShortId() {
        return shortId;
    }

    /**
     * Gets the unique id.
     *
     * @return the unique id
     */
    public final String getUniqueId() {
        return uniqueId;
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
        if (!json.isNull("shortId")) {
            // getString coerces a non-string value, so a numeric id arrives as its text.
            shortId = json.getString("shortId");
            found = true;
        }
        if (!json.isNull("uniqueId")) {
            uniqueId = json.getString("uniqueId");
            found = true;
        }

        // One of the two keys is enough. An object with only shortId is accepted, and then
        // getUniqueId returns null.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeIdentification, no matching fields found ");
        }
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeIdentification with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeCreditCardResult fromJson(final String jsonString) throws JSONException {
        // Same rules as fillFromJson, applied to a fresh instance. BridgeElvResult uses this for
        // its identification object.
        BridgeCreditCardResult result = new BridgeCreditCardResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        if (!json.isNull("shortId")) {
            result.shortId = json.getString("shortId");
            found = true;
        }
        if (!json.isNull("uniqueId")) {
            result.uniqueId = json.getString("uniqueId");
            found = true;
        }

        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeIdentification, no matching fields found ");
        }
        return result;
    }

    /**
     * Statically instantiates an array of  objects from a JSONArray.
     *
     * @param jsonArray a JSON string containing the array
     * @return a collection of BridgeIdentification objects with the values of the JSONArray
     * @throws JSONException thrown if the JSON is invalid or an element has no matching fields.
     */
    static Collection<BridgeCreditCardResult> fromJsonArray(final String jsonArray)
            throws JSONException {
        // One element without either key throws for the whole array. "[]" gives an empty list.
        JSONArray jsA = new JSONArray(jsonArray);
        BridgeCreditCardResult[] result =
                new BridgeCreditCardResult[jsA.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = BridgeCreditCardResult.fromJson(jsA.get(i).toString());
        }
        // The list is fixed-size and backed by the array.
        return Arrays.asList(result);
    }

}
