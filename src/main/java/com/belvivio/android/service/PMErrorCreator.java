package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PMError objects from Parcels for its CREATOR field.
 */
final class PMErrorCreator implements Parcelable.Creator {
	public PMErrorCreator() {
	}

	public PMError createFromParcel(Parcel in) {
		// PMError's Parcel constructor does the reading, in the order the fields were written.
		return new PMError(in);
	}

	public PMError[] newArray(int size) {
		return new PMError[size];
	}
}
