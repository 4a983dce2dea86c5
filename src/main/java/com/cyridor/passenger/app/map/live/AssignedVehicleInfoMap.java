/*
 * Supplies info for assigned vehicles. The VehicleInfoMap base passes its pending request to
 * doGetVehicleInfos, and BookerService sends it. The reply comes back through this object's
 * handleSuccess or handleFailure, and only GET_ASSIGNEDVEHICLEINFOS results are acted on. A
 * success hands the JSON to the base's updateVehicleInfos.
 */
package com.cyridor.passenger.app.map.live;

import android.os.Handler;

import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.devicetracker.protocol.json.JSONBookerInterface.Method;
import com.cyridor.services.BookerService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AssignedVehicleInfoMap extends VehicleInfoMap implements JSONResponseListener
{

    public class CompanyInfo
    {
        public String mDisplayName;
    }

    BookerService mBookerService; Handler mHandler = new Handler();

    public AssignedVehicleInfoMap(NetErrorHandler neterr)
    {
        super();
        mBookerService = new BookerService(neterr);
    }



    @Override
    protected void doGetVehicleInfos(HashMap<Integer, ArrayList<Integer>> pending)
    {
        mBookerService.getAssignedVehicleInfos(pending,this);
    }

    @Override
    public void handleSuccess(String method, Object tag, JSONObject json)
    {
        Method method2 = Method.getFromName(method);
        switch (method2)
        {
        case GET_ASSIGNEDVEHICLEINFOS:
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
        case GET_ASSIGNEDVEHICLEINFOS:
            // A failed request empties the inherited pending set and resets its dirty flag instead
            // of keeping them for a retry. The failure code r is returned unchanged.
            mPendingVehicleInfos.clear();
            mPendingDirty = false;
            break;
        }
        return r;
    }
}
