package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.factory.PMPaymentParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class AmountPaymentParams holds the currency, amount and description of
 * a transaction.
 */
public final class AmountPaymentParams implements PMPaymentParams {

	/** The amount of transaction. */
	private int amount;

	/** The currency of transaction. */
	private String currency;

	/** The description of transaction. */
	private String description;

	/** Used to create AmountPaymentParams objects from Parcels. */
	public static final Parcelable.Creator<AmountPaymentParams> CREATOR = new PaymentParamsCreator();

	/**
	 * Instantiates a new amount payment params.
	 * 
	 * @param in
	 *            the Parcel
	 */
	AmountPaymentParams(Parcel in) {
		// Read order must match writeToParcel exactly: currency, amount, description.
		currency = in.readString();
		amount = in.readInt();
		description = in.readString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	public final int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public final void writeToParcel(Parcel out, int flags) {
		// Changing this order breaks both the Parcel constructor and readFromParcel.
		out.writeString(currency);
		out.writeInt(amount);
		out.writeString(description);
	}

	/**
	 * Read from parcel.
	 * 
	 * @param in
	 *            the Parcel
	 */
	private void readFromParcel(Parcel in) {
		currency = in.readString();
		amount = in.readInt();
		description = in.readString();
	}

	/**
	 * Instantiates a new amount payment params.
	 * 
	 * @param currency
	 *            the currency of transaction
	 * @param amount
	 *            the amount of transaction
	 * @param description
	 *            the description of transaction
	 */
	public AmountPaymentParams(String currency, int amount, String description) {
		super();
		this.currency = currency;
		this.amount = amount;
		this.description = description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belvivio.android.factory.PMPaymentParams#getCurrency()
	 */
	public final String getCurrency() {
		return currency;
	}

	/**
	 * Sets the currency.
	 * 
	 * @param currency
	 *            the new currency
	 */
	private void setCurrency(String currency) {
		this.currency = currency;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belvivio.android.factory.PMPaymentParams#getAmount()
	 */
	public final int getAmount() {
		return amount;
	}

	/**
	 * Sets the amount.
	 * 
	 * @param amount
	 *            the new amount
	 */
	private void setAmount(int amount) {
		this.amount = amount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belvivio.android.factory.PMPaymentParams#getDescription ()
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 */
	private void setDescription(String description) {
		this.description = description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belvivio.android.factory.PMPaymentParams#toMap()
	 */
	public final Map<String, String> toMap() {
		// Null currency and null description are left out of the map, while amount is always
		// present, e.g. 1500 becomes "1500".
		HashMap<String, String> params = new HashMap<String, String>();
		if (currency != null) {
			params.put("currency", currency);
		}
		params.put("amount", String.valueOf(amount));
		if (description != null) {
			params.put("description", description);
		}
		return params;
	}
}
