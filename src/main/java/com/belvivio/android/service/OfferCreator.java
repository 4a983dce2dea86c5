package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Offer;

/**
 * The Class OfferCreator is used to create instances of Offer objects from
 * Parcels.
 */
public final class OfferCreator implements Parcelable.Creator {

	/**
	 * Instantiates a new offer creator.
	 */
	public OfferCreator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Offer createFromParcel(Parcel in) {
		// Rebuilds an Offer from a Parcel; Offer's constructor must match its write order.
		return new Offer(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Offer[] newArray(int size) {
		return new Offer[size];
	}
}
