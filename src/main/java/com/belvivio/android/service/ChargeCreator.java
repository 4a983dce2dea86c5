/*
 * Parcelable creator that rebuilds BridgeCreditCardResult objects through their Parcel constructor
 * and allocates typed arrays of them on request.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ChargeCreator implements Parcelable.Creator {
	public ChargeCreator() {
	}

	public BridgeCreditCardResult createFromParcel(Parcel in) {
		return new BridgeCreditCardResult(in);
	}

	public BridgeCreditCardResult[] newArray(int size) {
		return new BridgeCreditCardResult[size];
	}
}
