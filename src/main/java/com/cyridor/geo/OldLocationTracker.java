/*
 * LocationTracker driven by Android's LocationManager: it seeds itself from the cached GPS and
 * network fixes, subscribes to both providers once a listener is added, and forwards every update
 * into setLocation. The base constructor runs before locationManager is assigned, so seeding
 * happens afterward in setInitialLocation.
 */
package com.cyridor.geo;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cyridor.devicetracker.datatypes.Coords;

import java.util.List;

public class OldLocationTracker extends LocationTracker implements LocationListener {
	private LocationManager locationManager;

	public OldLocationTracker(Context context, Coords default_coords) {
		super(context, default_coords);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		setInitialLocation();
	}
	
	private void setInitialLocation() {
		// Passing false includes disabled providers. A provider with no cached fix returns null,
		// which setLocation ignores.
		List<String> providers = locationManager.getProviders(false);
		for( String provider : providers ) {
			if("gps".equals(provider)) {
				setLocation(locationManager.getLastKnownLocation(provider));
			} else if("network".equals(provider)) {
				setLocation(locationManager.getLastKnownLocation(provider));
			}
		}
		
		updateLastKnownLocation();
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		setLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		notifyProviderChanged();
	}

	@Override
	public void onProviderEnabled(String provider) {
		notifyProviderChanged();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onStart() {
		List<String> providers = locationManager.getProviders(false);
		for( String provider : providers ) {
			if("gps".equals(provider) || "network".equals(provider)) {
				// Updates at most once per second, with no minimum movement.
				locationManager.requestLocationUpdates(provider, 1000, 0, this);
			}
		}
	}

	@Override
	protected void onStop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void requestNewLocation() {
		// One-off GPS request, answered through onLocationChanged on the calling thread's looper
		// whether or not tracking is running.
		locationManager.requestSingleUpdate("gps", this, null);
	}

}
