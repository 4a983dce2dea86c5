/*
 * Represents a transport message with a type, an id and a string body, and converts it to and from
 * JSON under the keys "type", "id" and "data". The type travels as a name ("json", "text",
 * "command" or "none") through typeToString and typeToInt. For TYPE_JSON the body is embedded as a
 * nested object rather than a quoted string, while mData always holds text.
 */
package com.cyridor.devicetracker.message;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
	public static final String JS_TYPE = "type";
	public static final String JS_DATA = "data";
	public static final String JS_ID = "id";

	public static final String JS_TYPE_INVALID = "none";
	public static final String JS_TYPE_JSON = "json";
	public static final String JS_TYPE_TEXT = "text";
	public static final String JS_TYPE_COMMAND = "command";

	public static final int TYPE_INVALID = 0;
	public static final int TYPE_JSON = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_COMMAND = 3;

	public int mType = TYPE_INVALID;
	public String mData = "";
	public int mId = 0;

	public Message(int type, String data) {
		mType = type;
		mData = data;
	}

	public Message(JSONObject jso) throws JSONException {
		this.fromJSON(jso);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jso = new JSONObject();
		jso.put(JS_TYPE, typeToString(mType));
		jso.put(JS_ID, mId);
		if (mType == TYPE_JSON) {
			// Parses mData, so a TYPE_JSON message whose body is not valid JSON object text throws
			// JSONException here.
			jso.put(JS_DATA, new JSONObject(mData));
		} else {
			jso.put(JS_DATA, mData);
		}
		return jso;
	}

	public void fromJSON(JSONObject jso) throws JSONException {
		mType = typeToInt(jso.getString(JS_TYPE));
		if (mType == TYPE_JSON) {
			mData = jso.getJSONObject(JS_DATA).toString();
		} else {
			mData = jso.getString(JS_DATA);
		}
		mId = jso.getInt(JS_ID);
	}

	static public String typeToString(int type) {
		String s;
		switch (type) {
		case TYPE_JSON:
			s = JS_TYPE_JSON;
			break;
		case TYPE_TEXT:
			s = JS_TYPE_TEXT;
			break;
		case TYPE_COMMAND:
			s = JS_TYPE_COMMAND;
			break;
		default:
			s = JS_TYPE_INVALID;
			break;
		}
		return s;
	}

	/**
	 * Unknown names, including "none", map to TYPE_INVALID, and matching is case-sensitive.
	 */
	static public int typeToInt(String s) {
		int t;
		if (s.equals(JS_TYPE_JSON)) {
			t = TYPE_JSON;
		} else if (s.equals(JS_TYPE_TEXT)) {
			t = TYPE_TEXT;
		} else if (s.equals(JS_TYPE_COMMAND)) {
			t = TYPE_COMMAND;
		} else {
			t = TYPE_INVALID;
		}
		return t;
	}
}
