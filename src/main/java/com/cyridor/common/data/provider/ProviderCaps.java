package com.cyridor.common.data.provider;

import com.cyridor.common.data.vehicle.VehicleType;
import com.cyridor.common.data.vehicle.VehicleVersion;

import java.util.ArrayList;

/**
 * The vehicle types a provider offers and the capacities of its vehicle versions.
 */
public class ProviderCaps {
    public long pidx;
    public int company_id;
    /**
     * Both lists start empty rather than null, so a provider without vehicles can still be
     * iterated.
     */
    public ArrayList<VehicleType> vehicle_types = new ArrayList<VehicleType>();
    public ArrayList<VehicleVersion> vehicle_versions = new ArrayList<VehicleVersion>();
}
