/*
 * Describes one vehicle (company, number, type, call sign, free-form tags, flag bits and an
 * optional driver) and round-trips it through a JSON object. It also packs a company id and a
 * vehicle id into one long key and unpacks it again. fromJSON sets every field from its input, so
 * an instance can be refilled in place.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo {
	static private long UNIID_BASE= 1000000000L;
	/**
	 * The multiply runs in long because the base is long, so it does not overflow int. The key
	 * round-trips only while vehicleId stays within 0..999,999,999. Example: company 12 and
	 * vehicle 345 give 12000000345, which divides back to 12 and leaves remainder 345.
	 */
	static public long toUniId(int companyId, int vehicleId) { return (companyId*UNIID_BASE+vehicleId); }
	static public int companyIdFromUniId(long uniId) { return (int)(uniId/UNIID_BASE); }
	static public int vehicleIdFromUniId(long uniId) { return (int)(uniId%UNIID_BASE); }
	
	public final static int FLAG_HIREABLE= 0x01;
	public final static int FLAG_HAILABLE= 0x02;
	public final static int FLAG_LINEBUS= 0x04;
	public final static int FLAG_SUSPENDED= 0x0100;

	/**
	 * Equals FLAG_HIREABLE | FLAG_HAILABLE (0x01 | 0x02).
	 */
	public final static int DEFAULT_FLAGS= 3;  // set hiring and hailing by default
	
	public static final String JS_UID = "uid";
	public static final String JS_COMPANYID= "cid";
	public static final String JS_VEHICLEID= "vid";
	public static final String JS_NUM= "num";
	public static final String JS_VEHICLE_TYPE= "vtype";
	public static final String JS_CALLSIGN= "callsign";
	public static final String JS_TAGS= "tags";
	public static final String JS_FLAGS= "f";
	public static final String JS_DRIVER = "driver";
	
	public int mUid = 0;
	public int mCompanyId = 0;
	public int mVehicleId = 0;
	public int mNum;
	public int mType;
	public PubDriverInfo mDriver;
	public JSONObject mTags= new JSONObject();
	public int mFlags;
	public String mCallsign= "";

	public VehicleInfo() {
		
	}
	
	public VehicleInfo(JSONObject jso) throws JSONException {
		this.fromJSON(jso);
	}

	public int getProviderId() {
		// Reads the "pidx" tag and gives 0 when it is absent or not numeric.
		return mTags.optInt( "pidx", 0 );
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jso= new JSONObject();
		jso.put(JS_UID, mUid);
		jso.put(JS_COMPANYID, mCompanyId);
		jso.put(JS_VEHICLEID, mVehicleId);
		jso.put(JS_NUM, mNum);
		jso.put(JS_VEHICLE_TYPE, mType);
		jso.put(JS_CALLSIGN, mCallsign);
		jso.put(JS_TAGS, mTags);
		jso.put(JS_FLAGS, mFlags);
		if ( mDriver != null ) {
			jso.put(JS_DRIVER, mDriver.toJSON());
		}
		return jso;
	}
	
	public void fromJSON(JSONObject jso) throws JSONException {
		// Optional keys fall back to defaults: uid, type and flags to 0, and num to the vehicle id
		// just read. The keys cid, vid, callsign and tags are required, and a missing one throws
		// JSONException.
		mUid= jso.optInt(JS_UID, 0);
		mCompanyId= jso.getInt(JS_COMPANYID);
		mVehicleId= jso.getInt(JS_VEHICLEID);
		mNum= jso.optInt(JS_NUM, mVehicleId);
		mType= jso.optInt(JS_VEHICLE_TYPE);
		mCallsign= jso.getString(JS_CALLSIGN);
		mTags= jso.getJSONObject(JS_TAGS);
		mFlags= jso.optInt(JS_FLAGS);
		
		// Cleared first so a reused instance does not keep an earlier driver when the input has
		// none.
		mDriver= null;
		JSONObject jsodriver = jso.optJSONObject(JS_DRIVER);
		if ( jsodriver != null ) {
			mDriver= new PubDriverInfo(jsodriver);
		}
		
		
	}
}
