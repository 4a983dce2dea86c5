/*
 * Lets the owner of the vehicle type list learn which type was tapped; the adapter passes the
 * tapped row's summary to selectedVehicleType.
 */
package com.cyridor.app.base.fragment.adapter;

import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderCapacities$ProviderCapSummary;

public interface VehicleTypesRecyclerAdapter$VehicleTypeSelectionCallback {

	void selectedVehicleType(ProviderManager$ProviderCapacities$ProviderCapSummary vehicleType);

}
