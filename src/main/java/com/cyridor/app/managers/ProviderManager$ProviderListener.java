/*
 * Callbacks from ProviderManager for list contents, list status and stored-provider refreshes.
 */
package com.cyridor.app.managers;

public interface ProviderManager$ProviderListener {
	public void onProvidersListUpdated(ProviderManager$ProviderList providers);
	public void onListStatusUpdate(int status);
	public void onStoredProviderUpdate();
}
