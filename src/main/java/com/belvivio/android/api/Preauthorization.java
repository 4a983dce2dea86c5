package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a preauthorization, built from JSON with fromJson or listFromJson, or
 * restored from a Parcel.
 */
public class Preauthorization implements Parcelable {

	/**
	 * The only state. It is null until fromJson or a Parcel sets it.
	 */
	private String id;
	
	/**
	 * Android finds this field by the name CREATOR, so it must stay public, static and final.
	 */
	public static final Parcelable.Creator<Preauthorization> CREATOR = new Parcelable.Creator<Preauthorization>() {
		@Override
		public Preauthorization createFromParcel( Parcel in ) {
			return new Preauthorization( in );
		}

		@Override
		public Preauthorization[] newArray( int size ) {
			return new Preauthorization[size];
		}
	};

	public Preauthorization( Parcel in ) {
		// Reads the one string writeToParcel writes. Both sides must list fields in the same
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
	private Preauthorization() {}
	
	/**
	 * Null for an instance restored from a Parcel that carried a null id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Parses one preauthorization object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Preauthorization fromJson( String json ) throws JSONException {
		
		Preauthorization preauthorization = new Preauthorization();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// isNull is true for a missing key and for a JSON null, and both end in the exception.
		if( !jsonObj.isNull( "id" ) ) {
			
			preauthorization.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Preauthorization, no matching fields found " );
		}
		
		return preauthorization;
	}
	
	/**
	 * Parses a JSON array of preauthorization objects; one bad element fails the whole call.
	 */
	public static Collection<Preauthorization> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonPreauthorizations = new JSONArray( json );
		
		// An empty JSON array gives an empty list.
		Preauthorization[] jsonPreauthorizationsArray = new Preauthorization[jsonPreauthorizations.length()];
		
		for( int i = 0; i < jsonPreauthorizationsArray.length; i++ ) {
			// The first element that fails to parse aborts the call, so there is no partial
			// result.
			jsonPreauthorizationsArray[i] = Preauthorization.fromJson( jsonPreauthorizations.get( i ).toString() );
		}
		
		// The list is fixed-size and backed by the array.
		return Arrays.asList( jsonPreauthorizationsArray );
	}

}
