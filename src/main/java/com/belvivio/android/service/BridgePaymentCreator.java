/*
 * Parcelable creator that rebuilds BridgePayment objects through their Parcel constructor and
 * allocates arrays of them.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BridgePaymentCreator implements Parcelable.Creator {
	public BridgePaymentCreator() {
	}

	public BridgePayment createFromParcel(Parcel in) {
		return new BridgePayment(in);
	}

	public BridgePayment[] newArray(int size) {
		return new BridgePayment[size];
	}
}
