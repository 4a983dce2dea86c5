/*
 * One end of a ride, start or destination, holding a Location and a timestamp, with wrappers that
 * tolerate a missing location. toContentValues turns it into a database row with the location
 * type, text and JSON. createFromCursor rebuilds a RidePoint from such a row, choosing the JSON
 * reader by the stored location type.
 */
package com.cyridor.datatypes.ridepoint;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class RidePoint 
{
	/**
	 * Column names shared with createFromCursor; id and timestamp are read from rows but not
	 * written by toContentValues.
	 */
	public final static String DB_ID="id";
	public final static String DB_LOCATIONTYPE="location_type";
	public final static String DB_NAME="name";
	public final static String DB_JSON="json";
	public final static String DB_TIMESTAMP="timestamp";
	public final static String DB_TYPE="type";

	
	public final static int TYPE_FROM=0x00;
	public final static int TYPE_TO=0x01;
	

	private int mType=TYPE_FROM;
	private Location mLocation=null;
	
	
	/**
	 * Set only when loaded from a row; a newly built point keeps 0.
	 */
	private long mTimestamp=0;
	

	public RidePoint(int type)
	{
		mType=type;
	}
	

	public final int getType()
	{
		return mType;
	}
	public void setType(int type)
	{
		mType=type;
	}
	
	public final long getTimestamp()
	{
		return mTimestamp;
	}

	public void setLocation(Location location)
	{
		mLocation=location;
	}

	public Location getLocation()
	{
		return mLocation;
	}

	
	/**
	 * False without a location; otherwise the location's own check decides.
	 */
	public boolean isValid()
	{
		return (mLocation!=null&&mLocation.isValid());
	}

	
	public float getAccuracy()
	{
		return (mLocation!=null)?mLocation.getAccuracy():0;
	}


	public String stringify()
	{
		return (mLocation!=null)?mLocation.stringify():"";
	}

	public String stringifyLocal()
	{
		return (mLocation!=null)?mLocation.stringifyLocal():"";
	}

	public String stringifyLocationType()
	{
		if(mLocation!=null)
		{
			switch(mLocation.getType())
			{
				case Location.LOCATIONTYPE_ADDRESS:
					return "address";
				case Location.LOCATIONTYPE_CURRENT:
					return "current location";
				case Location.LOCATIONTYPE_PLACE:
					return "place";
				case Location.LOCATIONTYPE_CUSTOM:
					return "custom";
				case Location.LOCATIONTYPE_PICKED:
					return "picked";
			}
		}
		return "";
	}

	/**
	 * Requires a location whose toJSONObject does not return null; the timestamp is not included.
	 */
	public ContentValues toContentValues()
	{
		ContentValues cv=new ContentValues();
		cv.put(DB_TYPE, mType);
		cv.put(DB_LOCATIONTYPE,mLocation.getType());
		cv.put(DB_NAME,mLocation.stringify());
		cv.put(DB_JSON,mLocation.toJSONObject().toString());
		return cv;
	}


	public static RidePoint createFromCursor(Cursor firstRP)
	{
		try 
		{
			JSONObject j=new JSONObject(firstRP.getString(firstRP.getColumnIndex(DB_JSON)));

			Location l=null;

			// Current and picked points are read back through AddressLocation, so after a reload
			// they become plain address locations of type ADDRESS. An unknown type code leaves l
			// null, and the method returns null.
			switch(firstRP.getInt(firstRP.getColumnIndex(DB_LOCATIONTYPE)))
			{
				case Location.LOCATIONTYPE_ADDRESS:
				case Location.LOCATIONTYPE_CURRENT:
				case Location.LOCATIONTYPE_PICKED:
					l=AddressLocation.createFromJSON(j);
					break;
				case Location.LOCATIONTYPE_PLACE:
					l=PlaceLocation.createFromJSON(j);
					break;
				case Location.LOCATIONTYPE_CUSTOM:
					l=CustomLocation.createFromJSON(j);
					break;
			}
			if(l!=null)
			{
				int type=firstRP.getInt(firstRP.getColumnIndex(DB_TYPE));
				RidePoint rp=new RidePoint(type);
				rp.setLocation(l);
				rp.mTimestamp=firstRP.getLong(firstRP.getColumnIndex(DB_TIMESTAMP));

				return rp;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	public boolean isRefreshing() {
		return (mLocation!=null)?mLocation.isRefreshing():false;
	}	
}
