/*
 * Polls live vehicle positions for the current map bounds and keeps the latest set in one shared
 * list. Once activate is called, the updater fires every 1000 ms and asks LiveService for
 * positions inside mBounds for the branded company. The inner listener parses each reply into
 * mVehicleLocations, notifies the event manager, and calls doContinue with the ticket whether the
 * request succeeded or failed. deactivate stops the cycle. Company and vehicle details are passed
 * through to the LiveVehicleInfoMap built in the constructor.
 */
package com.cyridor.app.managers;

import android.os.Handler;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.devicetracker.protocol.json.JSONLiveInterface;
import com.cyridor.live.LiveImageSource;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.passenger.app.map.live.LiveVehicleInfoMap;
import com.cyridor.services.LiveService;
import com.cyridor.util.IntervalUpdater;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveManager implements LiveSource {
	Handler mHandler = new Handler();
	/**
	 * Field initializers run in textual order, so mHandler is already set here. The runnable reads
	 * mLiveService and mBounds only when a tick fires, so they are null-safe as long as activate
	 * comes after construction.
	 */
	IntervalUpdater mLocationsUpdater = new VehicleLocationUpdater(
            mHandler, 1000);
	CyriDorAppBase mApp;
	LiveService mLiveService;
	VehicleInfoMap mVehicleInfoMap;
	ArrayList<VehicleLocation> mVehicleLocations = new ArrayList<VehicleLocation>();
    /**
     * Each poll reads this field afresh, so bounds passed to setBounds apply from the next request
     * on.
     */
    FixBounds mBounds = new FixBounds();
    LiveImageSource mImageSource;

    private LiveSource.LiveSourceEventManager eventManager = new LiveSourceEventManager();

    public LiveManager(CyriDorAppBase app){
		mApp = app;
		mLiveService = new LiveService(mApp.getNetErrorManager());
		mVehicleInfoMap = new LiveVehicleInfoMap(mApp.getNetErrorManager());
		mImageSource = new LiveImageSource(mApp);
	}
	
	public VehicleInfoMap getVehicleInfoMap(){
		return mVehicleInfoMap;
	}

    public void setBounds(FixBounds bounds){
        mBounds = bounds;
    }

    public void activate(){
        mLocationsUpdater.start(false);
    }

    public void deactivate(){
        mLocationsUpdater.stop();
    }

    @Override
    public LiveImageSource getImageSource() {
        return mImageSource;
    }

    @Override
    public List<VehicleLocation> getVehicleLocations() {
        // Returns the same list that setVehicleLocations clears and refills, not a snapshot, so
        // callers see later updates.
        return mVehicleLocations;
    }

    /**
     * Expects a "ref" array and a "vlocs" array, and each vlocs entry is decoded relative to ref.
     * If either key is missing, the exception comes before clear, so the old list stays and no
     * event fires. A bad entry partway through leaves a partly refilled list with no event.
     */
    final void setVehicleLocations(JSONObject response){
        try {
            FixCoords ref = new FixCoords(response.getJSONArray("ref"));
            JSONArray vlocsData = response.getJSONArray("vlocs");
            mVehicleLocations.clear();
            for(int i=0;i<vlocsData.length();i++){
                mVehicleLocations.add(new VehicleLocation(vlocsData.getJSONArray(i), ref));
            }
            getLiveSourceEventManager().notifyEvent(LiveSource.LiveSourceEvent.VEHICLES_LOCATIONS_UPDATE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public VehicleInfoMap.CompanyInfo getCompanyInfo(int companyId) {
        return mVehicleInfoMap.getCompanyInfo(companyId);
    }

    @Override
    public VehicleInfo getVehicleInfo(int companyId, int vehicleId) {
        return mVehicleInfoMap.getVehicleInfo(companyId, vehicleId);
    }

    public int getVehicleInfoCount(){
        return mVehicleInfoMap.getVehicleCount();
    }

    @Override
    public LiveSourceEventManager getLiveSourceEventManager() {
        return eventManager;
    }

    public class VehicleLocationUpdater extends IntervalUpdater {
        public VehicleLocationUpdater(Handler handler, int milliseconds){
            super(handler, milliseconds, null);

            // The superclass receives a null runnable, so the real one is set here after super
            // returns. Each tick sends the updater's ticket with the request so the response can
            // hand it back.
            this.mRunnable = new TicketRunner() {

                @Override
                public void run(Integer ticket) {
                    LiveManager.this.mLiveService.doGetVehicleLocations(LiveManager.this.mBounds
                            , CyriDorAppSettings.brandedCompanyId
                            , mResponseListener
                            , ticket);
                }
            };
        }

        /**
         * Only GET_VEHICLELOCATIONS replies are acted on. Success stores the positions and then
         * continues. Failure skips parsing but still calls doContinue with the same ticket.
         * handleFailure returns the error code unchanged.
         */
        JSONResponseListener mResponseListener = new JSONResponseListener(){

            @Override
            public void handleSuccess(String method, Object ticket, JSONObject response) {
                switch(JSONLiveInterface.Method.getFromName(method)){
                    case GET_VEHICLELOCATIONS:{
                        LiveManager.this.setVehicleLocations(response);
                        doContinue((Integer)ticket);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public int handleFailure(String method, Object ticket, int code) {
                switch(JSONLiveInterface.Method.getFromName(method)){
                    case GET_VEHICLELOCATIONS:{
                        doContinue((Integer)ticket);
                        break;
                    }
                    default:
                        break;
                }
                return code;
            }

        };
    }

}
