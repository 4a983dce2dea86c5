/*
 * Summarizes one vehicle type across providers with the largest seat, luggage and wheelchair
 * counts seen, and checks booking counts against one provider's vehicle versions.
 * ProviderCapacities creates these summaries and keeps one per type.
 */
package com.cyridor.app.managers;

import com.cyridor.common.data.provider.ProviderCaps;
import com.cyridor.common.data.vehicle.VehicleVersion;
import com.cyridor.taxisaintjean.app.R;

public class ProviderManager$ProviderCapacities$ProviderCapSummary {
    public String name;
    public int type;
    public int seats;
    public int luggage;
    public int wc;
    final ProviderManager$ProviderCapacities capacities;

    public ProviderManager$ProviderCapacities$ProviderCapSummary(ProviderManager$ProviderCapacities capacities) {
        this.capacities = capacities;
    }

    public ProviderManager$ProviderCapacities$ProviderCapSummary(ProviderManager$ProviderCapacities capacities, String name, int type, int seats, int luggage, int wc) {
        this.capacities = capacities;
        this.name = name;
        this.type = type;
        this.seats = seats;
        this.luggage = luggage;
        this.wc = wc;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ProviderManager$ProviderCapacities$ProviderCapSummary) {
            ProviderManager$ProviderCapacities$ProviderCapSummary other = (ProviderManager$ProviderCapacities$ProviderCapSummary) o;
            // Only the type is compared, so summaries with the same type but different names or
            // counts are equal; the list contains checks in ProviderCapacities rely on this.
            return type == other.type;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the counts fit, otherwise a localized reason. The unsupported text stays
     * if no version matches the type. Each matching version that fails overwrites the reason,
     * checking passengers, then bags, then wheelchairs, and the first version that fits returns
     * null. Example: versions with 4 and 7 seats and 6 passengers give the 4-seat message, then
     * null at the 7-seat version.
     */
    public String isValidForProviderCaps(ProviderCaps cap, int passengers, int bags, int wheelchairs) {
        String failReason = capacities.manager.mApp.getResources().getString(R.string.vehicle_type_unsupported);
        for (VehicleVersion version: cap.vehicle_versions) {
            // type 0 matches any vehicle version
            if (type == version.type || type == 0) {
                if (passengers > version.seats) {
                    failReason = capacities.manager.mApp.getResources().getString(R.string.vehicle_type_too_many_passengers, version.seats);
                } else if (bags > version.luggage) {
                    failReason = capacities.manager.mApp.getResources().getString(R.string.vehicle_type_too_many_bags, version.luggage);
                }else if (wheelchairs > version.wc) {
                    failReason = capacities.manager.mApp.getResources().getString(R.string.vehicle_type_too_many_wheelchairs, version.wc);
                } else {
                    failReason = null;
                    break;
                }
            }
        }
        return failReason;
    }
}
