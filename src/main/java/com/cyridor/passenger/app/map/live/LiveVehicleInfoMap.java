/*
 * Fetches vehicle info for the live map. The VehicleInfoMap base hands its pending request to
 * doGetVehicleInfos, and LiveService sends it. The reply returns through this object's
 * JSONResponseListener methods. Only GET_VEHICLEINFOS results are handled, and other methods are
 * ignored.
 */
package com.cyridor.passenger.app.map.live;

import android.os.Handler;

import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.devicetracker.protocol.json.JSONLiveInterface.Method;
import com.cyridor.services.LiveService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LiveVehicleInfoMap extends VehicleInfoMap implements JSONResponseListener
{
    LiveService mLiveService; Handler mHandler = new Handler();

    public LiveVehicleInfoMap(NetErrorHandler neterr)
    {
        super();
        mLiveService = new LiveService(neterr);
    }



    @Override
    protected void doGetVehicleInfos(HashMap<Integer, ArrayList<Integer>> pending)
    {
        mLiveService.doGetVehicleInfos(pending,this);
    }

    @Override
    public void handleSuccess(String method, Object tag, JSONObject json)
    {
        Method method2 = Method.getFromName(method);
        switch (method2)
        {
        case GET_VEHICLEINFOS:
            updateVehicleInfos(json);
            break;
        }

    }

    @Override
    public int handleFailure(String method, Object tag, int r)
    {
        Method method2 = Method.getFromName(method);
        switch (method2)
        {
        default:
            break;
        case GET_VEHICLEINFOS:
            // On failure the inherited pending set is emptied and its dirty flag reset, rather
            // than kept for another try. The code r goes back to the caller unchanged.
            mPendingVehicleInfos.clear();
            mPendingDirty = false;
            break;
        }
        return r;
    }
}
