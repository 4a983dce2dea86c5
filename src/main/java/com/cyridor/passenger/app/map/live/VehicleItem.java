/*
 * Pairs a vehicle's info with its latest position and bearing so the vehicle can be drawn through
 * Markable, and remembers the id of the marker drawn for it.
 */
package com.cyridor.passenger.app.map.live;

import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.passenger.core.map.marker.Markable;

public class VehicleItem implements Markable
{
    public VehicleInfo vehicleInfo;

    public FixCoords location;

    public int bearing;

    public String markerId; // cache, for convenience

    /**
     * Null when no info or tags are known; with tags but no display_id key, optString gives an
     * empty string.
     */
    public String getDisplayId()
    {
        if (vehicleInfo != null && vehicleInfo.mTags != null)
            return vehicleInfo.mTags.optString("display_id");
        else
            return null;
    }

    /**
     * Needs vehicleInfo to be set, or this throws; VehicleItemMap only stores items once their
     * info is known.
     */
    @Override
    public String getId()
    {
        // unique id for company and vehicle
        return Long.toString(VehicleInfo.toUniId(vehicleInfo.mCompanyId, vehicleInfo.mVehicleId));
    }

    @Override
    public int getBearing()
    {
        return bearing;
    }

    @Override
    public double getLongitude()
    {
        return location.toCoords().lon;
    }

    @Override
    public double getLatitude()
    {
        return location.toCoords().lat;
    }

    @Override
    public void assignMarkerId(String markerId)
    {
        this.markerId = markerId;
    }
}
