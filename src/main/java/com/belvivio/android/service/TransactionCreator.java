package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Transaction;

/**
 * The Class TransactionCreator is used to create instances of Transaction
 * objects from Parcels.
 */
public final class TransactionCreator implements Parcelable.Creator {

	/**
	 * Instantiates a new transaction creator.
	 */
	public TransactionCreator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Transaction createFromParcel(Parcel in) {
		// Rebuilds a Transaction from a Parcel, relying on Transaction reading its fields in the
		// same order it writes them.
		return new Transaction(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Transaction[] newArray(int size) {
		return new Transaction[size];
	}
}
