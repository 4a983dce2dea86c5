/*
 * Caches vehicle and company details that subclasses fetch from a server, loading missing vehicles
 * lazily. A lookup that misses queues the vehicle's combined id. After a 500 ms delay the queue is
 * grouped by company and passed to the subclass's doGetVehicleInfos. The subclass passes replies
 * to updateVehicleInfos, which fills both maps, removes the fetched ids from the queue and
 * notifies listeners. Queued work runs through a Handler created with the object, so it runs on
 * that thread's looper.
 */
package com.cyridor.app.managers;

import android.os.Handler;

import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VehicleInfoMap implements JSONResponseListener{

	public static final int VEHCILEINFO_EVENT_UPDATED = 1;
	
	Handler mHandler = new Handler();
	HashMap<Long, VehicleInfo> mVehicleInfos = new HashMap<Long, VehicleInfo>();
	HashMap<Integer, CompanyInfo> mCompanyInfos = new HashMap<Integer, CompanyInfo>();
	protected HashSet<Long> mPendingVehicleInfos = new HashSet<Long>();
	protected boolean mPendingDirty = false;
	private Runnable mDelayedUpdater = new Runnable() {

		@Override
		public void run() {
			doGetPendingVehicleInfos();
		}

	};

	public VehicleInfoMap() {
	}
	
	
	/**
	 * Returns null on a miss. The id is queued only when vehicle_id is non-zero, so a zero vehicle
	 * id never triggers a request.
	 */
	public VehicleInfo getVehicleInfo(int company_id, int vehicle_id) {
		Long uniid = VehicleInfo.toUniId(company_id, vehicle_id);
		VehicleInfo vehicleInfo = mVehicleInfos.get(uniid);

		if (vehicleInfo == null) {
			if (vehicle_id != 0) {
				addPending(uniid);
			}
			return null;
		}

		return vehicleInfo;
	}

	public CompanyInfo getCompanyInfo(int company_id) {
		CompanyInfo companyInfo = mCompanyInfos.get(company_id);
		return companyInfo;
	}
	
	public String getCompanyName(int company_id, int vehicle_id) {
		
		CompanyInfo companyInfo = mCompanyInfos.get(company_id);
		VehicleInfo vehicleInfo = null;
		if(vehicle_id != 0){
			long uniid = VehicleInfo.toUniId(company_id, vehicle_id);
			vehicleInfo = mVehicleInfos.get(uniid);
		}
		
		return getCompanyName(vehicleInfo, null, companyInfo);
	}
	
	/**
	 * Picks a name in this order: the vehicle's "coname" tag when non-empty, then coname when
	 * non-empty, then cinfo's display name, else null. For example, a vehicle without the tag, a
	 * null coname and a cinfo named "X" give "X".
	 */
	public static String getCompanyName(VehicleInfo vinfo, String coname, CompanyInfo cinfo){
		
		if(vinfo != null){
			String tagName = vinfo.mTags.optString("coname");
			if(tagName != null && tagName.length() > 0){
				return tagName;
			}
		}
		
		if(coname == null || coname.length() <= 0){
			if(cinfo == null){
				coname = null;
			}
			else{
				coname = cinfo.mDisplayName;
			}
		}
		
		return coname;
	}

	
	private void addPending(Long uniid) {
		if (mPendingVehicleInfos.contains(uniid) == false) {
			mPendingVehicleInfos.add(uniid);
			// mPendingDirty allows only one scheduled flush at a time, so every id queued within
			// the 500 ms window goes out in the same batch.
			if (mPendingDirty == false) {
				mPendingDirty = true;
				mHandler.removeCallbacks(mDelayedUpdater);
				mHandler.postDelayed(mDelayedUpdater, 500);
			}
		}
	}

	// Groups the pending vehicle ids by company and requests them in one batch
	final void doGetPendingVehicleInfos() {
		// Ids stay in the queue until a reply contains them, so an id the server does not return
		// is requested again in the next flush.
		if (mPendingVehicleInfos.isEmpty() == false) {

			HashMap<Integer, ArrayList<Integer>> requests = new HashMap<Integer, ArrayList<Integer>>();

			for (Long uniId : mPendingVehicleInfos) {
				Integer cid = VehicleInfo.companyIdFromUniId(uniId);
				Integer vid = VehicleInfo.vehicleIdFromUniId(uniId);
				ArrayList<Integer> list = requests.get(cid);
				if (list == null) {
					list = new ArrayList<Integer>();
					requests.put(cid, list);
				}
				list.add(vid);
			}

			doGetVehicleInfos(requests);
			mPendingDirty = false;
		}
	}
	
	protected abstract void doGetVehicleInfos(
			final HashMap<Integer, ArrayList<Integer>> _req);

	
	protected void updateVehicleInfos(JSONObject response){
		try {
			JSONArray companiesArray = response.getJSONArray("co");
			for (int i = 0; i < companiesArray.length(); ++i) {
				JSONObject companyObject = companiesArray.getJSONObject(i);
				int cid = companyObject.getInt("cid");
				JSONArray vehiclesArray = companyObject.getJSONArray("vs");
				for (int j = 0; j < vehiclesArray.length(); ++j) {
					JSONObject vehicleObject = vehiclesArray.getJSONObject(j);
					VehicleInfo vi = new VehicleInfo();
					vi.fromJSON(vehicleObject);

					Long uniid = VehicleInfo.toUniId(
							cid,
							vi.mVehicleId);
					mVehicleInfos.put(uniid, vi);
					mPendingVehicleInfos.remove(uniid);
				}

				// A company's name is stored only the first time the company appears; later
				// replies do not overwrite it.
				CompanyInfo ci = mCompanyInfos.get(cid);
				if (ci == null) {
					ci = new CompanyInfo();
					ci.mDisplayName = companyObject.getString("name");
					mCompanyInfos.put(cid, ci);
				}
			}

			// Listeners are notified once per reply, after every company has been processed. A
			// JSON error stops processing, keeps the entries parsed so far and sends no event.
			notifyVehicleInfoEvent(VEHCILEINFO_EVENT_UPDATED, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getVehicleCount() {
		return mVehicleInfos.size();
	}

	
	ArrayList<VehicleInfoListener> mListeners = new ArrayList<VehicleInfoMap.VehicleInfoListener>();

	public void subscribe(VehicleInfoListener listener) {
		if (mListeners.contains(listener) == false) {
			mListeners.add(listener);
		}
	}

	public void unsubscribe(VehicleInfoListener listener) {
		mListeners.remove(listener);
	}

	private void notifyVehicleInfoEvent(int event, int status) {
		for (VehicleInfoListener listener : mListeners) {
			listener.onVehicleInfoEvent(event, status);
		}
	}

	/*
	 * Company class
	 */
	public class CompanyInfo {
	
		public String mDisplayName;
	
		public CompanyInfo() {
	
		}
	
	}
	
	public static interface VehicleInfoListener {
	
		public abstract void onVehicleInfoEvent(int event, int status);
	
	}

}
