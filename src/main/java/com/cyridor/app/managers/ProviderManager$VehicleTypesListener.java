/*
 * Callback from ProviderManager when vehicle capabilities change or start loading.
 */
package com.cyridor.app.managers;

public interface ProviderManager$VehicleTypesListener {
	public void onVehicleTypesUpdate();
}
