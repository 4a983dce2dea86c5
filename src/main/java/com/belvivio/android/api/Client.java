package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.ClientParcelCreator;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a client, built from JSON with fromJson or listFromJson, or restored
 * from a Parcel.
 */
public class Client implements Parcelable {

	/**
	 * The only state. It stays null until fromJson sets it or a Parcel supplies it, and a Parcel
	 * that held a null string gives null back.
	 */
	private String id;
	
	public static final Parcelable.Creator<Client> CREATOR = new ClientParcelCreator();

	public Client( Parcel in ) {
		// Reads the single string that writeToParcel writes. A new field must be written and read
		// in the same order on both sides.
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
	 * Private, so other code gets instances only through fromJson or a Parcel.
	 */
	private Client() {}
	
	/**
	 * Parses one client object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Client fromJson( String json ) throws JSONException {
		
		Client client = new Client();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// isNull is true both for a missing key and for an explicit JSON null, so either case ends
		// in the exception below.
		if( !jsonObj.isNull( "id" ) ) {
			
			client.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Client, no matching fields found " );
		}
		
		return client;
	}
	
	/**
	 * Parses a JSON array of client objects; one bad element fails the whole call.
	 */
	public static Collection<Client> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonClients = new JSONArray( json );
		
		// Sized from the JSON array, so an empty array gives an empty list, never null.
		Client[] jsonClientsArray = new Client[jsonClients.length()];
		
		for( int i = 0; i < jsonClientsArray.length; i++ ) {
			// Each element is turned back into text and parsed again. A non-object element or one
			// without an id throws, and no list is returned.
			jsonClientsArray[i] = Client.fromJson( jsonClients.get( i ).toString() );
		}
		
		// Arrays.asList gives a fixed-size list backed by the array, so add and remove throw.
		return Arrays.asList( jsonClientsArray );
	}

}
