package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the form parameters of a processing redirect.
 */
public class BridgeTokenResult implements Parcelable {

    /**
     * The Pa req.
     */
    private String paReq;

    /**
     * The Termurl.
     */
    private String termUrl;

    /**
     * The Md.
     */
    private String md;

    /**
     * The Responseurl.
     */
    private String responseUrl;

    /**
     * private constructor to be able to instantiate over JSON.
     */
    private BridgeTokenResult() {
        // as this is private, an empty constructor is needed
    }

    /**
     * Instantiates a new BridgeProcessingRedirectParams (Parcel).
     *
     * @param in the Parcel with the values of this BridgeProcessingRedirectParams
     */
    BridgeTokenResult(final Parcel in) {
        super();

        // All four fields are set from the parcel in the order writeToParcel uses.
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
        // Four strings are written in this order. readFromParcel must read them back in the same
        // order. Null strings survive the round trip.
        dest.writeString(paReq);
        dest.writeString(termUrl);
        dest.writeString(md);
        dest.writeString(responseUrl);
    }

    /**
     * Reads the object from a Parcel into this object.
     *
     * @param source the Parcel to read from
     */
    private void readFromParcel(final Parcel source) {
        // Mirrors writeToParcel line by line. Swapping any two reads would mix up the values,
        // because all four are plain strings.
        paReq = source.readString();
        termUrl = source.readString();
        md = source.readString();
        responseUrl = source.readString();
    }

    /**
     * Instantiates a new BridgeProcessingRedirectParams from a Parcel.
     */
    public static final Parcelable.Creator<BridgeTokenResult> CREATOR =
            new ParcelCreatorHolder();

    /**
     * Gets the PaReq value.
     *
     * @return the pa req
     */
    private String getPaReq() {
        return paReq;
    }

    /**
     * Gets the term url.
     *
     * @return the term url
     */
    private String getTermUrl() {
        return termUrl;
    }

    /**
     * Gets the MD value.
     *
     * @return the md
     */
    private String getMd() {
        return md;
    }

    /**
     * Gets the response url.
     *
     * @return the response url
     */
    private String getResponseUrl() {
        return responseUrl;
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
        // The JSON keys differ from the field names in case and style: PaReq, TermUrl, MD and
        // response_url.
        if (!json.isNull("PaReq")) {
            // getString coerces a non-string value, so a number arrives as its text. A missing key
            // or JSON null leaves the field null.
            paReq = json.getString("PaReq");
            found = true;
        }
        if (!json.isNull("TermUrl")) {
            termUrl = json.getString("TermUrl");
            found = true;
        }
        if (!json.isNull("MD")) {
            md = json.getString("MD");
            found = true;
        }
        if (!json.isNull("response_url")) {
            responseUrl = json.getString("response_url");
            found = true;
        }

        // Any one of the four keys is enough, and the rest stay null. An object with none of them,
        // such as {}, is rejected.
        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeProcessingRedirectParams, no matching fields found ");
        }
    }

    /**
     * Statically instantiates a new object from a JSON string.
     *
     * @param jsonString a JSON string containing the data
     * @return a BridgeProcessingRedirectParams with the values of the JSONObject
     * @throws JSONException thrown if the JSON is invalid or no matching fields are found.
     */
    public static BridgeTokenResult fromJson(final String jsonString) throws JSONException {
        // Same rules as fillFromJson, applied to a fresh instance. Keep the key names in both
        // places identical.
        BridgeTokenResult result = new BridgeTokenResult();
        boolean found = false;
        JSONObject json = new JSONObject(jsonString);
        if (!json.isNull("PaReq")) {
            result.paReq = json.getString("PaReq");
            found = true;
        }
        if (!json.isNull("TermUrl")) {
            result.termUrl = json.getString("TermUrl");
            found = true;
        }
        if (!json.isNull("MD")) {
            result.md = json.getString("MD");
            found = true;
        }
        if (!json.isNull("response_url")) {
            result.responseUrl = json.getString("response_url");
            found = true;
        }

        if (!found) {
            throw new JSONException(
                    "Cannot parse BridgeProcessingRedirectParams, no matching fields found ");
        }
        return result;
    }

    /**
     * Statically instantiates an array of  objects from a JSONArray.
     *
     * @param jsonArray a JSON string containing the array
     * @return a collection of BridgeProcessingRedirectParams with the values of the JSONArray
     * @throws JSONException thrown if the JSON is invalid or an element has no matching fields.
     */
    static Collection<BridgeTokenResult> fromJsonArray(final String jsonArray)
            throws JSONException {
        // Each element is re-serialised and parsed by fromJson. One element without any known key
        // throws for the whole array.
        JSONArray jsA = new JSONArray(jsonArray);
        BridgeTokenResult[] result =
                new BridgeTokenResult[jsA.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = BridgeTokenResult.fromJson(jsA.get(i).toString());
        }
        // The list is fixed-size and backed by the array. "[]" gives an empty list.
        return Arrays.asList(result);
    }

}
