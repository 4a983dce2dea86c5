/*
 * Base class that keeps the latest GPS and network fixes, picks one as the last known location,
 * grades its quality and pushes each change to registered listeners. Subclasses supply the
 * platform calls through onStart, onStop and requestNewLocation, and feed fixes in through
 * setLocation. Tracking starts when the first listener is added and stops when the list becomes
 * empty. The last known location is never null: it starts as a placeholder, optionally seeded with
 * default coordinates.
 */
package com.cyridor.geo;

import android.content.Context;
import android.location.LocationManager;

import com.cyridor.devicetracker.datatypes.Coords;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationTracker {
	public static final int FIX_QUALITY_STRONG	=	0;
	public static final int FIX_QUALITY_WEAK	=	1;
	public static final int FIX_QUALITY_NONE	=	2;

	public static interface Listener {
		void onProviderChanged();

		void onLocationChanged(android.location.Location location);
	}

	private Context context;
	private List<Listener> mListeners = new ArrayList<Listener>();

	private android.location.Location gpsLocation = null;
	private android.location.Location networkLocation = null;
	private android.location.Location lastKnownLocation = null;
	
	private int fixQuality = FIX_QUALITY_NONE;
	
	public int getFixQuality() {
		return fixQuality;
	}

	private boolean running = false;

	public LocationTracker(Context context, Coords default_coords) {
		this.context = context;
		lastKnownLocation = new android.location.Location("none");
		if (default_coords != null) {
			lastKnownLocation.setLatitude(default_coords.lat);
			lastKnownLocation.setLongitude(default_coords.lon);
		}
		updateLastKnownLocation();
	}

	private void start() {
		if( !running ) {
			onStart();
			running = true;
		}
	}
	
	protected abstract void onStart();
	
	private void stop() {
		onStop();
		running = false;
	}

	protected abstract void onStop();

	public abstract void requestNewLocation();

	public android.location.Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public boolean isGPSEnabled() {
		// Reports enabled when the system service or provider query throws, so a failure reads as
		// GPS on.
		boolean gps_enabled = true;
		try {
			LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gps_enabled;
	}

	public void addListener( Listener listener ) {
		if( !mListeners.contains( listener ) ) {
			mListeners.add( listener );
			start();
		}
	}
	
	public void removeListener( Listener listener ) {
		mListeners.remove(listener);
		
		// Runs stop whenever the list ends up empty, even if the listener was never registered.
		if( mListeners.isEmpty() ) {
			stop();
		}
	}

	private void notifyLocationChanged() {
		for( Listener listener : mListeners ) {
			listener.onLocationChanged( lastKnownLocation );
		}
	}

	protected void notifyProviderChanged() {
		for( Listener listener : mListeners ) {
			listener.onProviderChanged();
		}
	}

	protected void updateLastKnownLocation() {
		if (gpsLocation != null && networkLocation != null) {
			// Age is the number of seconds by which the network fix is newer. GPS wins unless the
			// network fix is at least 120 s newer: GPS at t and network at t+90 s gives 90 and
			// keeps GPS, while t+150 s picks network.
			long age = (networkLocation.getTime() - gpsLocation.getTime())/1000;
			if( age < 120 ) {
				setLastKnownLocation(gpsLocation);
			} else {
				setLastKnownLocation(networkLocation);
			}
		} else if (gpsLocation != null) {
			setLastKnownLocation(gpsLocation);
		} else if (networkLocation != null) {
			setLastKnownLocation(networkLocation);
		}
	}

	private void setLastKnownLocation(android.location.Location location) {
		if( null != location ) {
			lastKnownLocation = location;
			// Only a GPS fix reporting accuracy under 50 m is strong; a network fix is weak
			// however accurate.
			if( location.getProvider().equals("gps") && location.hasAccuracy() ) {
				// more accurate than 50m
				if( location.getAccuracy() < 50 ) {
					fixQuality = FIX_QUALITY_STRONG;
				} else {
					fixQuality = FIX_QUALITY_WEAK;
				}
			} else {
				fixQuality = FIX_QUALITY_WEAK;
			}
			// Listeners hear every call, even when the same fix is chosen again.
			notifyLocationChanged();
		}
	}

	public void clearLastKnownLocation() {
		// The stored GPS and network fixes and fixQuality are left intact, so the next setLocation
		// call brings one of them back.
		lastKnownLocation = new android.location.Location("none");
		notifyLocationChanged();
	}

	public void setLocation(android.location.Location location) {
		if( null != location ) {
			if(location.getProvider().equals("gps")) {
				setGpsLocation(location);
			} else if(location.getProvider().equals("network")) {
				setNetworkLocation(location);
			}
			
			// Runs for any provider, so a fix from an unknown provider is not stored but still
			// re-notifies listeners whenever a GPS or network fix is held.
			updateLastKnownLocation();
		}
	}
	
	private void setGpsLocation(android.location.Location location) {
		gpsLocation = location;
	}
	
	private void setNetworkLocation(android.location.Location location) {
		networkLocation = location;
	}

	/**
	 * Returns the fix time in milliseconds from Location.getTime. It returns 0 when the requested
	 * fix is missing (for GPS, when the network fallback is missing too) or when the type is
	 * neither FIX_GPS nor FIX_NET.
	 */
	public long getFixTimestamp(int type) {
		long ret = 0;
		 switch (type) {
		 case GeoPoint.FIX_GPS:
			 if (gpsLocation != null) {
				 ret = gpsLocation.getTime();
				 break;
			 }
			 // no GPS fix: fall back to the network fix
		 	case GeoPoint.FIX_NET:
		 		if (networkLocation != null)
		 			ret = networkLocation.getTime();
		 		break;
		 	// nothing else supported.
		 }

		return ret;
	}

}
