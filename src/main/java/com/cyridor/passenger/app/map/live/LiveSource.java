package com.cyridor.passenger.app.map.live;

import com.cyridor.app.managers.VehicleInfoMap.CompanyInfo;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.live.LiveImageSource;
import com.cyridor.passenger.core.event.SubjectEventManager;

import java.util.List;

/**
 * Supplies vehicle data for the live map and announces changes through its event manager.
 */
public interface LiveSource
{
    LiveImageSource getImageSource();

    CompanyInfo getCompanyInfo(int companyId);

    VehicleInfo getVehicleInfo(int companyId, int vehicleId);

    List<VehicleLocation> getVehicleLocations();

    enum LiveSourceEvent
    {
        /**
         * LiveMarkers reacts to this event by reading getVehicleLocations and rebuilding its
         * items.
         */
        VEHICLES_LOCATIONS_UPDATE,
        /**
         * The company whose vehicles are shown has changed, so vehicle items made for the old one
         * no longer apply.
         */
        SELECTED_COMPANY_CHANGED
    }

    public class LiveSourceEventManager extends SubjectEventManager<LiveSourceEvent>
    {
    }

    LiveSourceEventManager getLiveSourceEventManager();
}
