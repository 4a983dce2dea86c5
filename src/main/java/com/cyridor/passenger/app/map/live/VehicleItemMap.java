/*
 * Keeps one VehicleItem per company and vehicle, rebuilt from each batch of locations.
 * updateVehicles moves existing items, creates new ones, fetches their info once and filters them
 * by app brand, then drops vehicles missing from the batch. Every access locks the map.
 */
package com.cyridor.passenger.app.map.live;

import android.support.annotation.Nullable;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.devicetracker.datatypes.VehicleLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VehicleItemMap
{
    public interface VehicleInfoSupplier
    {
        VehicleInfo getVehicleInfo(VehicleLocation location);
    }

    private VehicleInfoSupplier vehicleInfoSupplier;

    // uniId(companyId, vehicleId) -> VehicleItem
    private HashMap<Long, VehicleItem> vehicles = new HashMap<>();

    public VehicleItemMap(VehicleInfoSupplier imageSource)
    {
        vehicleInfoSupplier = imageSource;
    }

    /**
     * Returns a copy, so callers can iterate while updates change the map.
     */
    public Collection<VehicleItem> getVehicles()
    {
        synchronized (vehicles)
        {
            return new ArrayList<>(vehicles.values());
        }
    }

    public void updateVehicles(List<VehicleLocation> vehicleLocations)
    {
        synchronized (vehicles)
        {
            List<Long> activeUniIds = new ArrayList<>();

            for (VehicleLocation vehicleLocation : vehicleLocations)
            {
                Long uniId = VehicleInfo.toUniId(vehicleLocation.mCompanyId, vehicleLocation.mVehicleId);

                activeUniIds.add(uniId);

                VehicleItem item = vehicles.get(uniId);

                // A new item is not stored yet. It joins the map only once its info is found and
                // passes the brand check; otherwise it is dropped and retried on the next update.
                if (item == null)
                    item = new VehicleItem();

                item.location = new FixCoords(vehicleLocation.mLocation.mLon, vehicleLocation.mLocation.mLat);
                item.bearing = vehicleLocation.mBearing;

                // Stored items already have info, so they only get position and bearing refreshed.
                if (item.vehicleInfo == null)
                {
                    VehicleInfo vehicleInfo = vehicleInfoSupplier.getVehicleInfo(vehicleLocation);
                    if (vehicleInfo != null)
                    {
                        item.vehicleInfo = vehicleInfo;

                        if (validForAppBrand(item.vehicleInfo))
                            vehicles.put(uniId, item);
                        else
                            vehicles.remove(item);
                    }
                }
            }

            // Any vehicle absent from this batch is removed, so an empty list clears the map;
            // iterating a copy of the keys avoids changing the set being looped over.
            for (Long uniId : new ArrayList<>(vehicles.keySet()))
                if (activeUniIds.contains(uniId) == false)
                    vehicles.remove(uniId);
        }
    }

    /**
     * Forgets every vehicle; the next location update builds the items again.
     */
    public void clear()
    {
        synchronized (vehicles)
        {
            vehicles.clear();
        }
    }

    /**
     * Unbranded apps accept every vehicle. Branded apps accept only provider 0 vehicles of
     * brandedCompanyId, or vehicles of brandedProviderIdx. For example, with branded company 7, a
     * provider 0 vehicle of company 7 passes and one of company 8 fails.
     */
    private boolean validForAppBrand(VehicleInfo vehicleInfo)
    {
        boolean valid = true;

        valid &= !CyriDorAppSettings.isBranded;
        valid |= (vehicleInfo.getProviderId() == 0 && vehicleInfo.mCompanyId == CyriDorAppSettings.brandedCompanyId);
        valid |= (vehicleInfo.getProviderId() == CyriDorAppSettings.brandedProviderIdx);

        return valid;
    }

    /**
     * Searches a snapshot linearly by marker id and returns null when nothing matches, including
     * when markerId is null.
     */
    @Nullable
    public VehicleItem getVehicleItem(String markerId)
    {
        VehicleItem vehicleItem = null;
        Iterator<VehicleItem> iterator = getVehicles().iterator();

        while (iterator.hasNext())
        {
            vehicleItem = iterator.next();

            if (vehicleItem.markerId != null && vehicleItem.markerId.equals(markerId))
                break;

            vehicleItem = null;
        }

        return vehicleItem;
    }
}
