package com.belvivio.android.api;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a refund, built from JSON with fromJson or listFromJson.
 */
public class Refund {

	/**
	 * The only state, set only by fromJson. This class is not Parcelable.
	 */
	private String id;
	

	/**
	 * Private, so instances come only from fromJson.
	 */
	private Refund() {}
	
	/**
	 * Parses one refund object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Refund fromJson( String json ) throws JSONException {
		
		Refund refund = new Refund();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// Both a missing "id" and "id": null lead to the exception below.
		if( !jsonObj.isNull( "id" ) ) {
			
			refund.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Refund, no matching fields found " );
		}
		
		return refund;
	}
	
	/**
	 * Parses a JSON array of refund objects; one bad element fails the whole call.
	 */
	public static Collection<Refund> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonRefunds = new JSONArray( json );
		
		// An empty array gives an empty list.
		Refund[] jsonRefundsArray = new Refund[jsonRefunds.length()];
		
		for( int i = 0; i < jsonRefundsArray.length; i++ ) {
			// Any bad element aborts the whole call.
			jsonRefundsArray[i] = Refund.fromJson( jsonRefunds.get( i ).toString() );
		}
		
		// The list is fixed-size, so add and remove throw.
		return Arrays.asList( jsonRefundsArray );
	}

}
