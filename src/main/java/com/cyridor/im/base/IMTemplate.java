/*
 * Message template record with id, text, color, roles and priority, read from and written to JSON
 * under fixed keys.
 */
package com.cyridor.im.base;

import com.cyridor.devicetracker.datatypes.JSONAble;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTemplate implements JSONAble
{
	public static final String JS_ID = "id";
	public static final String JS_TEXT = "text";
	public static final String JS_COLOR = "color";
	public static final String JS_ROLES = "roles";
	public static final String JS_PRIO = "prio";
	
	public int mId;
	public String mText;
	public String mColor;
	public int mRoles;
	public int mPrio;

	@Override
	public void fromJSON(JSONObject object) throws JSONException
	{
	
		mId = object.optInt(JS_ID);
		mText = object.getString(JS_TEXT);
		mColor = object.getString(JS_COLOR);
		mRoles = object.optInt(JS_ROLES);
		mPrio = object.optInt(JS_PRIO);
	
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		final JSONObject result = new JSONObject();
	
		result.put(JS_ID, mId);
		result.put(JS_TEXT, mText);
		result.put(JS_COLOR, mColor);
		result.put(JS_ROLES, mRoles);
		result.put(JS_PRIO, mPrio);
		
		return result;
	}

}
