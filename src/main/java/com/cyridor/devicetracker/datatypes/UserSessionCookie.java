/*
 * Holds a numeric session id and a long token and round-trips them through a JSON object under the
 * keys "id" and "token".
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionCookie {
	public static final String JS_ID = "id";
	public static final String JS_TOKEN = "token";
	
	public int mId= 0;
	public long mToken= 0;
	
	public UserSessionCookie(int id, long token) {
		super();
		this.mId = id;
		this.mToken = token;
	}
	
	public UserSessionCookie(JSONObject jso) throws JSONException {
		this.fromJSON(jso);
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jso= new JSONObject();
		jso.put(JS_ID, mId);
		// The token is written as a decimal string, so fromJSON reads it with getString and
		// Long.parseLong; both methods must change together.
		jso.put(JS_TOKEN, Long.toString(mToken));
		return jso;
	}
	
	public void fromJSON(JSONObject jso) throws JSONException {
		mId= jso.getInt(JS_ID);
		mToken= Long.parseLong(jso.getString(JS_TOKEN));
	}

}
