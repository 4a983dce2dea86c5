package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Device;

/**
 * The Class DeviceCreator is used to create instances of Device objects from
 * Parcels.
 */
public final class DeviceCreator implements Parcelable.Creator {

	/**
	 * Instantiates a new device creator.
	 */
	public DeviceCreator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Device createFromParcel(Parcel in) {
		// Rebuilds a Device from a Parcel; the Device constructor must read fields in the same
		// order Device wrote them.
		return new Device(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Device[] newArray(int size) {
		return new Device[size];
	}
}
