/*
 * Carries optional per-job requirements (wheelchair count, reserved vehicle id, vehicle and user
 * tag sets) and maps them to a JSON object. Zero values and null or empty tag sets are left out on
 * write and read back as 0 or null. isRelevant lets FutureJob skip writing the object at all.
 */
package com.cyridor.dispatch.future;

import com.cyridor.devicetracker.datatypes.JSONAble;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFuture$FutureJobExtra implements JSONAble
{
	public int mWheelChairs = 0;
	public int mReservedVehicle = 0;
	public HashSet<Integer> mVehicleTags;
	public HashSet<Integer> mUserTags;

	public static final String WHEELCHAIRS = "wc";
	public static final String RESERVED_VID = "rvid";
	public static final String VEHICLE_TAGS = "vt";
	public static final String USER_TAGS = "ut";

	public ZoneFuture$FutureJobExtra() {};
	
	public ZoneFuture$FutureJobExtra(JSONObject json) {
		if (json != null) {
			fromJSON(json);
		}
	}

	@Override
	public void fromJSON(JSONObject json) {
		// json must be non-null here; the JSONObject constructor checks before calling this.
		this.mWheelChairs = json.optInt(WHEELCHAIRS);
		this.mReservedVehicle = json.optInt(RESERVED_VID);

		JSONArray vt_js = json.optJSONArray(VEHICLE_TAGS);
		this.mVehicleTags = jsonArrayToSet(vt_js);

		JSONArray us_js = json.optJSONArray(USER_TAGS);
		this.mUserTags = jsonArrayToSet(us_js);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();

		// putOpt drops null, so a zero count or id leaves the key out, and optInt reads a missing
		// key back as 0.
		json.putOpt(WHEELCHAIRS, (mWheelChairs !=0 ? mWheelChairs : null));
		json.putOpt(RESERVED_VID, (mReservedVehicle != 0 ? mReservedVehicle : null));

		json.putOpt(VEHICLE_TAGS, setToJsonArray(mVehicleTags));
		json.putOpt(USER_TAGS, setToJsonArray(mUserTags));

		return json;
	}

	boolean isRelevant() {
		return mWheelChairs != 0 || mReservedVehicle != 0 || mVehicleTags != null && !mVehicleTags.isEmpty()
				|| mUserTags != null && !mUserTags.isEmpty();
	}

	public static HashSet<Integer> jsonArrayToSet(JSONArray js) {
		HashSet<Integer> set = null;
		// A missing or empty array gives null rather than an empty set, matching setToJsonArray,
		// which returns null for an empty set.
		if(js != null && js.length() > 0) {
			set = new HashSet<>();

			for(int i=0;i < js.length();i++) {
				set.add(js.optInt(i));
			}
		}
		return set;
	}

	public static JSONArray setToJsonArray(Set<Integer> set) {
		JSONArray json = null;

		if(set != null && !set.isEmpty()) {
			json = new JSONArray();
			for(Integer entry : set) {
				json.put(entry);
			}
		}
		return json;
	}
}
