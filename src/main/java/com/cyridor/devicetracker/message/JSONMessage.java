/*
 * Wraps a typed payload in the envelope {"t": type, "d": payload}, carried as the text of a
 * Message of type TYPE_JSON. toMessage builds the envelope from the subclass's toJSON, and
 * fromMessage reads the "t" code and constructs the matching subclass from "d". Both methods log
 * JSON errors and return null instead of throwing.
 */
package com.cyridor.devicetracker.message;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/*
 * Carries a typed JSON payload inside a Message body.
 */
public abstract class JSONMessage {
	public static final String JS_TYPE = "t";
	public static final String JS_DATA = "d";
	
	public static final int TYPE_INVALID= 0;
	public static final int TYPE_JOBOFFER= 1;
	public static final int TYPE_TEXTMSG= 2;
	public static final int TYPE_ALARM= 3;
	
	
	public final int mType;
	
	protected JSONMessage(int type) {
		mType= type;
	}
	
	public Message toMessage() {
		Message msg= null;
		try {
			JSONObject jso= new JSONObject();
			jso.put(JS_TYPE, mType);
			jso.put(JS_DATA, this.toJSON());
			msg= new Message(Message.TYPE_JSON, jso.toString());
		} catch (JSONException e) {
			LoggerFactory.getLogger(JSONMessage.class).error( null, e);
		}
		return msg;
	}
	
	public static JSONMessage fromMessage(Message msg) {
		try {
			if ( msg.mType == Message.TYPE_JSON ) {
				JSONObject jso= new JSONObject(msg.mData);
				// Non-JSON messages and unrecognised type codes fall through and return null.
				switch(jso.getInt(JS_TYPE) ) {
					case TYPE_JOBOFFER:
						return new JobOfferMessage(jso.getJSONObject(JS_DATA));
					case TYPE_TEXTMSG:
						return new TextMessage(jso.getJSONObject(JS_DATA));
					case TYPE_ALARM:
						return new AlarmMessage(jso.getJSONObject(JS_DATA));
				}
			}
		} catch (JSONException e) {
			LoggerFactory.getLogger(JSONMessage.class).error( null, e);
		}
		return null;
	}
	
	/**
	 * Each subclass supplies only the payload object placed under "d".
	 */
	abstract JSONObject toJSON() throws JSONException ;
}
