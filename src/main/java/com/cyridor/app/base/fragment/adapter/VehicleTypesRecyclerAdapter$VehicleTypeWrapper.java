/*
 * Wraps a provider capacity summary so vehicle types can be compared and matched. compareTo orders
 * by seats in ascending order, so 4 seats sorts before 7. equals treats two wrappers with the same
 * type as equal and otherwise falls back to identity. toString gives the type number.
 */
package com.cyridor.app.base.fragment.adapter;

import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderCapacities$ProviderCapSummary;

public class VehicleTypesRecyclerAdapter$VehicleTypeWrapper implements Comparable<VehicleTypesRecyclerAdapter$VehicleTypeWrapper> {

	public ProviderManager$ProviderCapacities$ProviderCapSummary mSummary;

	public VehicleTypesRecyclerAdapter$VehicleTypeWrapper(ProviderManager$ProviderCapacities$ProviderCapSummary summary) {
		this.mSummary = summary;
	}

	@Override
	public int compareTo(VehicleTypesRecyclerAdapter$VehicleTypeWrapper another) {
		if (this.mSummary.seats > another.mSummary.seats) {
			return 1;
		} else if (this.mSummary.seats < another.mSummary.seats) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		// A non-wrapper, including null, falls through to Object.equals, which is true only for
		// this same object.
		if (o instanceof VehicleTypesRecyclerAdapter$VehicleTypeWrapper) {
			long type = ((VehicleTypesRecyclerAdapter$VehicleTypeWrapper) o).mSummary.type;
			if (this.mSummary.type == type) {
				return true;
			}
		}

		return super.equals(o);
	}

	@Override
	public String toString() {
		return Integer.toString(mSummary.type);
	}

}
