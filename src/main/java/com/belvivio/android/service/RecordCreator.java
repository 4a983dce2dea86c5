/*
 * Parcelable creator that rebuilds BridgeResponse objects from Parcels and allocates typed arrays
 * of them.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordCreator implements Parcelable.Creator {
	public RecordCreator() {
	}

	public BridgeResponse createFromParcel(Parcel in) {
		return new BridgeResponse(in);
	}

	public BridgeResponse[] newArray(int size) {
		return new BridgeResponse[size];
	}
}
