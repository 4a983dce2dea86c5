package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.SubscriptionCreator;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a subscription, built from JSON with fromJson or listFromJson, or
 * restored from a Parcel.
 */
public class Subscription implements Parcelable {

	/**
	 * The only state. It is null until fromJson or a Parcel sets it.
	 */
	private String id;
	
	public static final Parcelable.Creator<Subscription> CREATOR = new SubscriptionCreator();

	public Subscription( Parcel in ) {
		// Reads the one string writeToParcel writes. Fields must be written and read in the same
		// order.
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
	private Subscription() {}
	
	/**
	 * Parses one subscription object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Subscription fromJson( String json ) throws JSONException {
		
		Subscription subscription = new Subscription();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// isNull is true for a missing key and for a JSON null, so both throw below.
		if( !jsonObj.isNull( "id" ) ) {
			
			subscription.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Subscription, no matching fields found " );
		}
		
		return subscription;
	}
	
	/**
	 * Parses a JSON array of subscription objects; one bad element fails the whole call.
	 */
	public static Collection<Subscription> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonSubscriptions = new JSONArray( json );
		
		// An empty array gives an empty list, not null.
		Subscription[] jsonSubscriptionsArray = new Subscription[jsonSubscriptions.length()];
		
		for( int i = 0; i < jsonSubscriptionsArray.length; i++ ) {
			// One element that fails to parse fails the whole call.
			jsonSubscriptionsArray[i] = Subscription.fromJson( jsonSubscriptions.get( i ).toString() );
		}
		
		// Arrays.asList gives a fixed-size list backed by the array.
		return Arrays.asList( jsonSubscriptionsArray );
	}

}
