package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.OfferCreator;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of an offer, built from JSON with fromJson or listFromJson, or restored
 * from a Parcel.
 */
public class Offer implements Parcelable {

	/**
	 * The only state. It is null until fromJson or a Parcel sets it.
	 */
	private String id;
	
	public static final Parcelable.Creator<Offer> CREATOR = new OfferCreator();

	public Offer( Parcel in ) {
		// Reads exactly what writeToParcel writes, one string. Keep both sides in step when adding
		// fields.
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
	private Offer() {}
	
	/**
	 * Parses one offer object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Offer fromJson( String json ) throws JSONException {
		
		Offer offer = new Offer();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// isNull covers both a missing key and a JSON null; both end in the exception.
		if( !jsonObj.isNull( "id" ) ) {
			
			offer.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Offer, no matching fields found " );
		}
		
		return offer;
	}
	
	/**
	 * Parses a JSON array of offer objects; one bad element fails the whole call.
	 */
	public static Collection<Offer> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonOffers = new JSONArray( json );
		
		// An empty array gives an empty list.
		Offer[] jsonOffersArray = new Offer[jsonOffers.length()];
		
		for( int i = 0; i < jsonOffersArray.length; i++ ) {
			// The first bad element throws, and nothing is returned.
			jsonOffersArray[i] = Offer.fromJson( jsonOffers.get( i ).toString() );
		}
		
		// The list is fixed-size and backed by the array.
		return Arrays.asList( jsonOffersArray );
	}

}
