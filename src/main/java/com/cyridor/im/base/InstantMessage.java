/*
 * Chat message record exchanged as JSON. It carries sender details, text, an optional audio id,
 * position, priority, expiry, template, group ids and question/response linkage. toJSON leaves out
 * optional fields that hold their empty values, and fromJSON fills those same fields back with
 * defaults, so a round trip restores them.
 */
package com.cyridor.im.base;

import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.JSONAble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @usage 
 *        InstantMessage msg = new InstantMessage(); msg.fromJSON( jsonValues );
 *        jsonValues = msg.toJSON();
 */
public class InstantMessage implements JSONAble
{
	public static final String JS_ID = "id";
	public static final String JS_FROM = "sender"; // sender's user id
	public static final String JS_VEHICLE_NUM = "vehicle_num"; // sender's vehicle number
	public static final String JS_SENDERNAME = "sendername";
	public static final String JS_SENDERROLE = "srole";
	public static final String JS_TEXT = "text"; // human readable text
	public static final String JS_TIMESTAMP = "ts";
	public static final String JS_AUDIO_UUID = "audio_uuid";
	public static final String JS_POSITION = "pos";
	public static final String JS_PRIO = "prio";
	public static final String JS_EXPIRES = "expire";
	public static final String JS_RESPONSE_TO_ID = "rtid"; // this received msg was a response to our msg with this id; 0=is not a response
	public static final String JS_MSG_TYPE = "mt";
	public static final String JS_RESPONSE_CODE = "rc";
	public static final String JS_TEMPLATE = "tmpl";
	public static final String JS_GROUPS = "groups";

	public static final int MSG_TYPE_STATEMENT = 0, MSG_TYPE_QUESTION = 1, MSG_TYPE_RESPONSE = 2;
	public static final int RESPONSE_NONE = 0, RESPONSE_YES = 1, RESPONSE_NO = 2;
	
	public int mId;
	public int mFrom;
	public String mSenderName = "";

	public int mSenderRole;
	public int mMsgType = 0;
	public int mResponseToId;
	public int mResponseCode;
	public String mText = "";
	public String mAudioMsgUuid = "";
	public FixCoords mPosition = new FixCoords();
	public int mPrio;

	public int mExpires;

	public int mTemplate;

	public long mTimestamp;
	public long mVehicleNum = -1;

	public ArrayList<Integer> groupIds = null;

	public InstantMessage()
	{
	}

	/**
	 * Sets only sender, text, audio id and timestamp; id, type, priority and the rest stay at
	 * their defaults, and mVehicleNum stays -1.
	 */
	public InstantMessage(final int fromCaller, final String senderName,
			final String text, final String audio_uuid, final long timeStamp2)
	{
		mFrom = fromCaller;
		mSenderName = senderName;
		mText = text;
		mAudioMsgUuid = audio_uuid;
		mTimestamp = timeStamp2;

	}

	@Override
	public void fromJSON(final JSONObject object) throws JSONException
	{
		// Absent optional keys read as 0 or an empty string, the same values that toJSON skips for
		// rtid, rc, tmpl and expire.
		mId = object.optInt(JS_ID);
		mFrom = object.optInt(JS_FROM);
		mSenderName= object.optString(JS_SENDERNAME);
		mSenderRole = object.optInt(JS_SENDERROLE);
		mMsgType = object.optInt(JS_MSG_TYPE);
		mResponseToId = object.optInt(JS_RESPONSE_TO_ID);
		mResponseCode = object.optInt(JS_RESPONSE_CODE);
		// Text is the only required key; if it is missing, JSONException is thrown after the
		// earlier fields have already been overwritten.
		mText = object.getString(JS_TEXT);
		// Defaults to null rather than an empty string when absent; toJSON treats both as having
		// no audio.
		mAudioMsgUuid = object.optString(JS_AUDIO_UUID, null);
		mPrio = object.optInt(JS_PRIO);

		final JSONArray coordsArray = object.optJSONArray(JS_POSITION);
		// Without a position array the current mPosition is kept, so reusing an object can carry
		// an old position over.
		if (coordsArray != null)
			mPosition.fromJSON(coordsArray);
		
		mTemplate = object.optInt(JS_TEMPLATE);
		mExpires = object.optInt(JS_EXPIRES);
		mTimestamp = object.optLong(JS_TIMESTAMP);
		// A value of -1 marks no vehicle number, and toJSON writes the key only for values of 0 or
		// more.
		mVehicleNum = object.optLong(JS_VEHICLE_NUM, -1);

		JSONArray ids = object.optJSONArray(JS_GROUPS);
		
		// An absent or empty array leaves groupIds unchanged, which is null for a new message;
		// toJSON likewise omits empty lists.
		if( ids != null && ids.length() > 0 ) {
			groupIds = new ArrayList<Integer>();
			for( int i = 0; i < ids.length(); i++ )
				groupIds.add(ids.getInt(i));
		}
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		final JSONObject object = new JSONObject();

		object.put(JS_ID, mId);
		object.put(JS_FROM, mFrom);
		object.put(JS_SENDERNAME, mSenderName);
		object.put(JS_SENDERROLE, mSenderRole);
		object.put(JS_MSG_TYPE, mMsgType);
		if( mResponseToId != 0 )
			object.put(JS_RESPONSE_TO_ID, mResponseToId);
		if( mResponseCode != 0 )
			object.put(JS_RESPONSE_CODE, mResponseCode);
		object.put(JS_TEXT, mText);
		if (mAudioMsgUuid != null && mAudioMsgUuid.length() > 0)
			object.put( JS_AUDIO_UUID, mAudioMsgUuid );
		object.put(JS_PRIO, mPrio);
		// Position is written only when it reports itself valid.
		if (mPosition != null && mPosition.isValid())
			object.put(JS_POSITION, mPosition.toJSON());
		if( mTemplate != 0 ) 
			object.put(JS_TEMPLATE,mTemplate);
		if( mExpires != 0 )
			object.put(JS_EXPIRES, mExpires);
		object.put(JS_TIMESTAMP, mTimestamp);
		if (mVehicleNum >= 0)
			object.put(JS_VEHICLE_NUM, mVehicleNum);
		
		if( groupIds != null && !groupIds.isEmpty() ) {
			JSONArray ids = new JSONArray();
			for( Integer id : groupIds )
				ids.put(id);
			object.put(JS_GROUPS, ids);
		}

		return object;
	}
}
