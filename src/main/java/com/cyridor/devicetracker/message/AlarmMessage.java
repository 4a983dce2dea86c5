/*
 * Wraps an Alarm as a JSONMessage of type TYPE_ALARM whose payload is exactly the alarm's own
 * JSON. The package-private JSON constructor is the one JSONMessage.fromMessage calls.
 */
package com.cyridor.devicetracker.message;

import com.cyridor.devicetracker.datatypes.Alarm;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmMessage extends JSONMessage {

	public Alarm mAlarm;

	public AlarmMessage(Alarm alarm) {
		super(TYPE_ALARM);
		this.mAlarm = alarm;
	}

	AlarmMessage(JSONObject json) throws JSONException {
		super(TYPE_ALARM);
		this.fromJSON(json);
	}

	void fromJSON(JSONObject json) throws JSONException {
		mAlarm = new Alarm(json);
	}

	JSONObject toJSON() throws JSONException {
		return mAlarm.toJSON();
	}

}
