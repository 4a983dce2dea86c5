/*
 * Holds one code string for a payment, which can be built from a JSON object or JSON array, or
 * passed between Android components as a Parcel. The Parcel side writes and reads only that one
 * field.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgePayment implements Parcelable {

	private String code;

	public static final Parcelable.Creator<BridgePayment> CREATOR = new BridgePaymentCreator();

	/**
	 * Reads code in the same order that writeToParcel writes it, so any added field must be added
	 * to both methods in step.
	 */
	BridgePayment(Parcel in) {
		code = in.readString();
	}

	private BridgePayment() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(code);
	}

	private void readFromParcel(Parcel in) {
		code = in.readString();
	}

	private String getCode() {
		return code;

	}

	private void applyJson(String json) throws JSONException {
		boolean valid = false;
		JSONObject object = new JSONObject(json);
		if (!object.isNull("code")) {
			valid = true;
			code = object.getString("code");
		}
		if (!valid) {
			throw new JSONException("Cannot parse BridgePayment, no matching fields found ");
		}
	}

	/**
	 * {"code":"A1"} gives code A1, but {} or {"code":null} throws JSONException, because isNull
	 * treats a missing key and a JSON null alike.
	 */
	public static BridgePayment fromJson(String json) throws JSONException {
		boolean valid = false;
		BridgePayment object = new BridgePayment();
		JSONObject jsonObject = new JSONObject(json);
		if (!jsonObject.isNull("code")) {
			valid = true;
			object.code = jsonObject.getString("code");
		}
		if (!valid) {
			throw new JSONException("Cannot parse BridgePayment, no matching fields found ");
		}
		return object;
	}

	/**
	 * Turns each element back into text and parses it with fromJson, so one element without code
	 * fails the whole call. An empty array gives an empty fixed-size list.
	 */
	static Collection<BridgePayment> listFromJson(String json)
			throws JSONException {
		JSONArray values = new JSONArray(json);
		BridgePayment[] objects = new BridgePayment[values.length()];
		for (int x = 0; x < objects.length; x++) {
			objects[x] = BridgePayment.fromJson(values.get(x)
					.toString());
		}
		return Arrays.asList(objects);
	}
}
