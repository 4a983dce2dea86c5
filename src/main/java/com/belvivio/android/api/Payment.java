package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a payment, built from JSON with fromJson or listFromJson, or restored
 * from a Parcel.
 */
public class Payment implements Parcelable {

	/**
	 * The only state. It is null until fromJson or a Parcel sets it.
	 */
	private String id;
	
	/**
	 * Android finds this field by the name CREATOR, so it must stay public, static and final.
	 */
	public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
		@Override
		public Payment createFromParcel( Parcel in ) {
			return new Payment( in );
		}

		@Override
		public Payment[] newArray( int size ) {
			return new Payment[size];
		}
	};

	public Payment( Parcel in ) {
		// Reads the one string writeToParcel writes. A field added later must be written and read
		// in the same order.
		readFromParcel( in );
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( id );
	}
	
	public void readFromParcel( Parcel in ) {
		this.id = in.readString();
	}

	/**
	 * Private, so instances come only from fromJson or a Parcel.
	 */
	private Payment() {}
	
	/**
	 * Parses one payment object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Payment fromJson( String json ) throws JSONException {
		
		Payment payment = new Payment();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// Both an absent "id" and "id": null fail here and reach the exception.
		if( !jsonObj.isNull( "id" ) ) {
			
			payment.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Payment, no matching fields found " );
		}
		
		return payment;
	}
	
	/**
	 * Parses a JSON array of payment objects; one bad element fails the whole call.
	 */
	public static Collection<Payment> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonPayments = new JSONArray( json );
		
		// An empty array gives an empty list.
		Payment[] jsonPaymentsArray = new Payment[jsonPayments.length()];
		
		for( int i = 0; i < jsonPaymentsArray.length; i++ ) {
			// One unparsable element fails the whole call.
			jsonPaymentsArray[i] = Payment.fromJson( jsonPayments.get( i ).toString() );
		}
		
		// The list is fixed-size, so add and remove throw.
		return Arrays.asList( jsonPaymentsArray );
	}

}
