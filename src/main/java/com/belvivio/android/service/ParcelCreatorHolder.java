package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BridgeTokenResult objects from Parcels for its CREATOR field.
 */
final class ParcelCreatorHolder implements Parcelable.Creator {
	public ParcelCreatorHolder() {
	}

	public BridgeTokenResult createFromParcel(Parcel in) {
		// Builds only BridgeTokenResult objects, reading the fields through its Parcel constructor
		// in the order they were written.
		return new BridgeTokenResult(in);
	}

	public BridgeTokenResult[] newArray(int size) {
		return new BridgeTokenResult[size];
	}
}
