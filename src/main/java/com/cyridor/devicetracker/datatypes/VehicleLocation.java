/*
 * Holds one vehicle's position and bearing and encodes them two ways. One is a keyed JSON object
 * with absolute coordinates; the other is a compact positional array whose coordinates are integer
 * offsets from a shared base point. The array form needs the same base on both ends to recover the
 * position. make builds an instance from a device state's location and bearing.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLocation {
	public static final String JS_COMPANYID= "c";
	public static final String JS_VEHICLEID= "v";
	public static final String JS_LATLON= "ll";
	public static final String JS_BEARING= "b";
	
	public int mCompanyId= 0;
	public int mVehicleId= 0;
	public FixCoords mLocation= new FixCoords();
	public int mBearing= 0;
	
	public VehicleLocation() {
	}
	
	public VehicleLocation(JSONArray jsa, FixCoords base) throws JSONException {
		this.fromJSONArray(jsa, base);
	}
	
	public VehicleLocation(JSONObject jso) throws JSONException {
		this.fromJSON(jso);
	}
	
	public void fromJSON(JSONObject jso) throws JSONException {
		mCompanyId= jso.getInt(JS_COMPANYID);
		mVehicleId= jso.getInt(JS_VEHICLEID);
		mLocation.fromJSON(jso.getJSONArray(JS_LATLON));
		mBearing= jso.getInt(JS_BEARING);
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jso= new JSONObject();
		jso.put(JS_COMPANYID, mCompanyId);
		jso.put(JS_VEHICLEID, mVehicleId);
		jso.put(JS_LATLON, mLocation.toJSON());
		jso.put(JS_BEARING, mBearing);
		return jso;
	}
	
	/**
	 * Array layout is [companyId, vehicleId, lonOffset, latOffset, bearing]. For example, with
	 * base longitude 1000 and offset 15 the longitude becomes 1015. The bearing is optional: when
	 * the array has only four entries, mBearing keeps its previous value.
	 */
	public void fromJSONArray(JSONArray jsa, FixCoords base) throws JSONException {
		mCompanyId= jsa.getInt(0);
		mVehicleId= jsa.getInt(1);
		mLocation.mLon= base.mLon + jsa.getInt(2);
		mLocation.mLat= base.mLat + jsa.getInt(3);
		if ( 4 < jsa.length() ) {
			mBearing= jsa.getInt(4);
		}
	}
	
	public JSONArray toJSONArray(FixCoords base) {
		JSONArray jsa= new JSONArray();
		jsa.put( mCompanyId );
		jsa.put( mVehicleId );
		jsa.put( mLocation.mLon-base.mLon );
		jsa.put( mLocation.mLat-base.mLat );
		jsa.put( mBearing );
		return jsa;
	}

	public static VehicleLocation make( int companyId, int vehicleId, DeviceState location ) {
		VehicleLocation vl= new VehicleLocation();
		vl.mCompanyId= companyId;
		vl.mVehicleId= vehicleId;
		vl.mLocation.mLat= location.mLocation.mLat;
		vl.mLocation.mLon= location.mLocation.mLon;
		vl.mBearing= (int)( location.getBearing() );
		return vl;
	}
}
