package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.DeviceCreator;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of a device registered for a merchant, built from JSON with fromJson or
 * listFromJson, or restored from a Parcel.
 */
public class Device implements Parcelable {

	/**
	 * The only state. It stays null until fromJson sets it, or after reading a Parcel that held a
	 * null string.
	 */
	private String id;
	
	public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();

	public Device( Parcel in ) {
		// Reads the one string writeToParcel writes. Both sides must keep the same fields in the
		// same order.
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
	 * Private, so instances come only from fromJson or from a Parcel.
	 */
	private Device() {}
	
	/**
	 * May return null for an instance restored from a Parcel that carried a null id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Parses one device object. "id" is its only key; when it is missing or null,
	 * JSONException is thrown.
	 */
	public static Device fromJson( String json ) throws JSONException {
		
		Device device = new Device();
		
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// Both an absent "id" and "id": null fail this test and lead to the exception.
		if( !jsonObj.isNull( "id" ) ) {
			
			device.id = jsonObj.getString( "id" );
			bMember = true;
			
		}
		
		if( !bMember ) {
			throw new JSONException( "Cannot parse Device, no matching fields found " );
		}
		
		return device;
	}
	
	/**
	 * Parses a JSON array of device objects; one bad element fails the whole call.
	 */
	public static Collection<Device> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonDevices = new JSONArray( json );
		
		// An empty JSON array gives an empty list.
		Device[] jsonDevicesArray = new Device[jsonDevices.length()];
		
		for( int i = 0; i < jsonDevicesArray.length; i++ ) {
			// Any element that fails to parse aborts the whole call, so there is no partial list.
			jsonDevicesArray[i] = Device.fromJson( jsonDevices.get( i ).toString() );
		}
		
		// The returned list has a fixed size; add and remove throw.
		return Arrays.asList( jsonDevicesArray );
	}

}
