package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class PaymentParamsCreator is used to create instances of
 * AmountPaymentParams objects from Parcels.
 */
final class PaymentParamsCreator implements Parcelable.Creator {

	/**
	 * Instantiates a new payment params creator.
	 */
	public PaymentParamsCreator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public AmountPaymentParams createFromParcel(Parcel in) {
		// Delegates to the package-private Parcel constructor, which reads fields in the order
		// writeToParcel wrote them.
		return new AmountPaymentParams(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public AmountPaymentParams[] newArray(int size) {
		return new AmountPaymentParams[size];
	}
}
