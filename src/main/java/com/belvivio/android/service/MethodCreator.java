/*
 * Parcelable creator that rebuilds BridgeElvResult objects from Parcels and allocates typed arrays
 * of them.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class MethodCreator implements Parcelable.Creator {
	public MethodCreator() {
	}

	public BridgeElvResult createFromParcel(Parcel in) {
		return new BridgeElvResult(in);
	}

	public BridgeElvResult[] newArray(int size) {
		return new BridgeElvResult[size];
	}
}
