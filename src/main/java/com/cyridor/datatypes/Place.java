/*
 * Represents a named place with coordinates, a tag string and ids for itself, its creator and its
 * parent, exchanged as JSON. Parceling reuses the JSON form: writeToParcel writes the toJSONObject
 * string, and the private parcel constructor parses it back through fromJSON. mArea is neither
 * written nor read, so it returns to 0 after a parcel round trip.
 */
package com.cyridor.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyridor.devicetracker.datatypes.Coords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable {
	static public String JS_ID = "id";
	static public String JS_NAME = "name";
	static public String JS_LOCATION = "location";
	static public String JS_TAGS = "tags";
	static public String JS_AREA = "area";
	static public String JS_CREATORID = "creatorid";
	static public String JS_PARENTID = "parentid";

	public String mName = "";
	public Coords mLocation = new Coords(0, 0);
	public String mTags = "";
	/**
	 * The Long ids are null until fromJSON runs, which sets them to 0 when their keys are absent.
	 */
	public Long mCreatorId;
	public Long mParentId;
	public float mArea = 0;
	public Long mId;

	public Place() {

	}

	/**
	 * Constructs a place from a parcel.
	 */
	private Place(Parcel in) {
		try {
			// If the parcel string is not valid JSON, the error is printed and the place keeps its
			// default fields.
			fromJSON(new JSONObject(in.readString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Place(JSONObject jsonObject) {
		fromJSON(jsonObject);
	}

	public boolean isNameValid() {
		return mName.length() > 0;
	}

	public boolean isLocationValid() {
		return mLocation.isValid();
	}

	public boolean isTagsValid() {
		return mTags.length() > 0;
	}

	public void fromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			mId = jsonObject.optLong(JS_ID, 0);
			mName = jsonObject.optString(JS_NAME, "");
			mLocation.fromJSON(jsonObject.optJSONObject(JS_LOCATION));
			// Without a fallback, optString still yields "" for a missing key.
			mTags = jsonObject.optString(JS_TAGS);
			mCreatorId = jsonObject.optLong(JS_CREATORID, 0);
			mParentId = jsonObject.optLong(JS_PARENTID, 0);
		}
	}

	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json drops a key put with a null value. A default-constructed Place therefore
			// serialises without id, creatorid and parentid, and reading it back sets them to 0.
			jsonObject.put(JS_ID, mId);
			jsonObject.put(JS_NAME, mName);
			jsonObject.put(JS_LOCATION, mLocation.toJSON());
			jsonObject.put(JS_TAGS, mTags);
			jsonObject.put(JS_CREATORID, mCreatorId);
			jsonObject.put(JS_PARENTID, mParentId);
		} catch (JSONException e) {
			System.out.println("JSONException: " + e.toString());
		}

		return jsonObject;
	}

	static public JSONArray toJSONArray(Place[] places) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < places.length; i++) {
			// Every element must be non-null, because each one's toJSONObject is called.
			array.put(i, places[i].toJSONObject());
		}
		return array;
	}

	static public Place[] fromJSONArray(JSONArray array) throws JSONException {
		Place[] places = new Place[array.length()];

		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws JSONException for an element that is not an object, unlike the
			// opt reads in fromJSON.
			places[i] = new Place(array.getJSONObject(i));
		}

		return places;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored; the whole place travels as a single JSON string.
		dest.writeString(this.toJSONObject().toString());
	}

	// Parcelable creator.
	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		public Place createFromParcel(Parcel pc) {
			return new Place(pc);
		}

		public Place[] newArray(int size) {
			return new Place[size];
		}
	};
}
