package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Subscription;

/**
 * The Class SubscriptionCreator is used to create instances of Subscription
 * objects from Parcels.
 */
public final class SubscriptionCreator implements Parcelable.Creator {

	/**
	 * Instantiates a new subscription creator.
	 */
	public SubscriptionCreator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Subscription createFromParcel(Parcel in) {
		// Rebuilds a Subscription from a Parcel, relying on Subscription reading its fields in the
		// same order it writes them.
		return new Subscription(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Subscription[] newArray(int size) {
		return new Subscription[size];
	}
}
