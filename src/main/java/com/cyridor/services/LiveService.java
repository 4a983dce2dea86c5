/*
 * Requests live vehicle data from the live service path: details for given vehicle ids grouped by
 * company, and positions of vehicles inside a bounds box, optionally restricted to one company.
 * Bodies are built here and sent with the inherited doGet; a JSONException while building is only
 * printed and nothing is sent.
 */
package com.cyridor.services;

import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.devicetracker.protocol.json.JSONLiveInterface;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONTCService;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveService extends JSONTCService implements JSONLiveInterface {
	
	public LiveService(NetErrorHandler errorHandler) {
		super(errorHandler);
	}

	@Override
	protected String getServiceURL() {
		return ServiceSetup.getURL("/TaxiServer/live");
	}

	public void doGetVehicleInfos(
			Map<Integer, ArrayList<Integer>> companyVehicleMap,
			JSONResponseListener response) {
		try {
			
			//jsonString={"co":[{"vids":[3,5],"cid":30}]}
			
			JSONArray companyArray = new JSONArray();
			// Each map entry becomes one company object; an empty map sends an empty co array, and
			// a null id list throws NullPointerException.
			for(Map.Entry<Integer,ArrayList<Integer>> entry : companyVehicleMap.entrySet()) {
				JSONObject company = new JSONObject();
				JSONArray vidArray = new JSONArray();
				company.put("cid", entry.getKey());
				company.put("vids", vidArray);
				for(Integer vid : entry.getValue()) {
					vidArray.put(vid);
				}
				companyArray.put(company);
			}
			JSONObject data = new JSONObject();
			data.put("co", companyArray);
			// No user data is passed for this request.
			doGet(Method.GET_VEHICLEINFOS.name,data,response,null);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void doGetVehicleLocations(FixBounds bounds, int companyId,
			JSONResponseListener response, Object userData) {
		try {
			JSONObject data = new JSONObject();
			// bounds must be non-null; it is serialised through its own toJSON.
			data.put("bounds",bounds.toJSON());
			// Only a positive company id is sent; 0 or a negative value leaves cid out.
			if(companyId>0)
				data.put("cid",companyId);
			doGet(Method.GET_VEHICLELOCATIONS.name, data, response, userData);
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
