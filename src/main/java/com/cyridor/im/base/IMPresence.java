/*
 * Carries a user's presence state as an integer code and converts it to and from a JSON object
 * with user_id and state keys.
 */
package com.cyridor.im.base;

import com.cyridor.devicetracker.datatypes.JSONAble;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPresence implements JSONAble 
{
	public static final String JS_USER_ID = "user_id";
	public static final String JS_STATE = "state";
	
	public static final int STATE_OFFLINE = 0, STATE_AVAILABLE = 1, STATE_AWAY = 2;
	
	public int state,user_id;
	

	public IMPresence( int userId, int state )
	{
		this.user_id = userId;
		this.state = state;
	}
	
	
	@Override
	public void fromJSON(JSONObject object)	throws JSONException
	{
		user_id = object.getInt(JS_USER_ID);
		state = object.getInt(JS_STATE);
	}

	@Override
	public JSONObject toJSON() throws JSONException	
	{
		JSONObject result = new JSONObject();
		result.put(JS_STATE, state );
		result.put(JS_USER_ID,this.user_id);
		
		return result;
	}
}
