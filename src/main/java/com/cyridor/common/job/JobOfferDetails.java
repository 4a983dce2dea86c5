/*
 * Holds one job offer and converts it to and from an org.json object under the JS_ key names.
 * Offer type, sub type, info, source, pickup time and status flags are optional on reading. Offer
 * id, route, client and expiry are required, and a missing one makes fromJSON throw. The extra
 * section is mapped through the shared Jackson mapper rather than through org.json.
 */
package com.cyridor.common.job;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.offer.JobOfferExtra;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.JSONAble;
import com.cyridor.devicetracker.datatypes.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferDetails implements JSONAble {
	public final static String JS_OFFERID="offerid",JS_ROUTE="route",JS_EXTRA="extra",JS_INFO="info",JS_SOURCE="src",JS_CLIENT="client",JS_EXPIRES="expires",JS_OFFERTYPE="offertype",JS_PICKUPTIME="ts_pickup",JS_SUBTYPE="sub_type",JS_STATUS_FLAGS="status_flags";
	public final static int OFFERTYPE_NETHAIL=0, OFFERTYPE_ASSIGNEDJOB=1,OFFERTYPE_COBROADCAST=2;
	public final static int SUBTYPE_NONE=0, SUBTYPE_EXCLUSIVE=1, SUBTYPE_MULTI_POP=3, SUBTYPE_MULTI_LIST=4;
	public int mOfferType=OFFERTYPE_NETHAIL;
	public int subType=SUBTYPE_NONE;
	public long mOfferId;
	public BaseJob.ClientInfo mClient;
	public Route mRoute;
	public JobOfferExtra mExtra;
	public String mInfo;
	public int mSource;
	public long mExpires;
	public long mScheduledPickup=0;
	public  int statusFlags;
	
	JSONObject mOfferExtra=null; 
	
	public void setStatusFlags(int statusFlags) {
		this.statusFlags=statusFlags;
	}
	
	/**
	 * True only when every bit of flag is set: statusFlags 4 with flag 6 gives false, and flag 0
	 * always gives true.
	 */
	public boolean isStatusFlagSet(int flag) {
		return ((statusFlags & flag)==flag);
	}

	public JobOfferDetails(int offerType,int subType, long offerId, long pickupTs,  BaseJob.ClientInfo client, Route route, JobOfferExtra extra, String info,int source, long expires) {
		this.mOfferType=offerType;
		this.subType=subType;
		this.mOfferId=offerId;
		this.mClient=client;
		this.mRoute = route;
		this.mExtra = extra;
		this.mInfo=info;
		this.mSource=source;
		this.mExpires=expires;
		this.mScheduledPickup=pickupTs;
	}
	
	public JobOfferDetails(JSONObject jsonObject) throws JSONException {
		this.fromJSON(jsonObject);
	}
	
	public void fromJSON(JSONObject jsonObject) throws JSONException {
		this.mOfferType=jsonObject.optInt(JS_OFFERTYPE,OFFERTYPE_NETHAIL);
		this.subType = jsonObject.optInt(JS_SUBTYPE,SUBTYPE_NONE);
		// Read as a long to match the field.
		this.mOfferId = jsonObject.getLong(JS_OFFERID);
		this.mRoute = new Route(jsonObject.getJSONObject(JS_ROUTE));

		
		// Starts as an empty extra, so a missing or unparseable extra section leaves a usable
		// default; mapping errors are swallowed.
		this.mExtra = new JobOfferExtra();
		try {
			JSONObject json=jsonObject.optJSONObject(JS_EXTRA);
			if (json!=null) {
				this.mExtra = CommonJSONMapper.get().readValue(json.toString(),JobOfferExtra.class);
			}
		} catch (Throwable t) {
			
		}

		// A missing info becomes an empty string, and a missing source or status flags becomes 0.
		this.mInfo = jsonObject.optString(JS_INFO,"");
		this.mSource = jsonObject.optInt(JS_SOURCE);
		this.mClient = new BaseJob.ClientInfo();
		mClient.fromJSON(jsonObject.getJSONObject(JS_CLIENT));
		this.mExpires = jsonObject.getLong(JS_EXPIRES);
		// pickup time is sent in seconds, kept in milliseconds
		this.mScheduledPickup=jsonObject.optInt(JS_PICKUPTIME)*1000L;
		this.statusFlags=jsonObject.optInt(JS_STATUS_FLAGS);
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put(JS_OFFERID,mOfferId);
		jsonObject.put(JS_SUBTYPE,this.subType);
		jsonObject.put(JS_CLIENT, mClient.toJSON());
		jsonObject.put(JS_ROUTE, mRoute.toJSON());
		try {
			// If serializing the extra fails, the stack trace is printed and the extra key is left
			// out, while the remaining keys are still written.
			jsonObject.put(JS_EXTRA, new JSONObject(CommonJSONMapper.get().writeValueAsString(mExtra)));
		} catch(Throwable t) {
			t.printStackTrace();
		}
		jsonObject.put(JS_INFO, mInfo);
		jsonObject.put(JS_SOURCE, mSource);
		jsonObject.put(JS_EXPIRES, mExpires);
		jsonObject.put(JS_OFFERTYPE,mOfferType);
		// Divides back to seconds, dropping any sub-second part: 1500 ms is written as 1.
		jsonObject.put(JS_PICKUPTIME,this.mScheduledPickup/1000L);
		jsonObject.put(JS_STATUS_FLAGS,statusFlags);
		
		
		return jsonObject;
	}
	
}
