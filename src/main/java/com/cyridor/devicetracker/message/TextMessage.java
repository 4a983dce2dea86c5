/*
 * Carries an InstantMessage as a TYPE_TEXTMSG JSONMessage whose payload is the instant message's
 * own JSON. Each constructor sets the final wrapped message once, and the JSON constructor fills a
 * new empty one through its fromJSON.
 */
package com.cyridor.devicetracker.message;

import com.cyridor.im.base.InstantMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends JSONMessage {

	final InstantMessage msg;

	public TextMessage(InstantMessage msg) {
		super(TYPE_TEXTMSG);
		this.msg = msg;
	}

	protected TextMessage() {
		super(TYPE_TEXTMSG);
		msg = new InstantMessage();
	}

	public TextMessage(int id, String from, String to, long timestamp) {
		super(TYPE_TEXTMSG);
		msg = new InstantMessage(id, from, to, null, timestamp);
	}

	TextMessage(JSONObject json) throws JSONException {
		super(TYPE_TEXTMSG);
		msg = new InstantMessage();
		msg.fromJSON(json);
	}

	public InstantMessage getInstantMessage() {
		return msg;
	}

	@Override
	JSONObject toJSON() throws JSONException {
		return msg.toJSON();
	}
}
