/*
 * Records one call to a provider, with its name, number and local time, plus the ride's start and
 * destination as coordinates and text, and maps it to and from an Android database row. The second
 * constructor fills it from a Provider and two RidePoints. toContentValues produces the row to
 * store, and fromCursor reads a stored row back; both use the same DB_ column names.
 */
package com.cyridor.datatypes;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.Coords;

public class StoredProviderCall {
	public static String DB_ID="id";
	public static String DB_PROVIDERID="provider_id";
	public static String DB_PROVIDERNAME="provider_name";
	public static String DB_PROVIDERNUMBER="provider_number";
	public static String DB_LOCALTIMSTAMP="timestamp_local";

	public static String DB_FROMLAT="from_lat";
	public static String DB_FROMLON="from_lon";
	public static String DB_FROMTEXT="from_text";
	public static String DB_TOLAT="to_lat";
	public static String DB_TOLON="to_lon";
	public static String DB_TOTEXT="to_text";
	
	public long mId=0;
	public long mProviderId=0;
	public String mProviderName="";
	public String mProviderNumber="";
	public long mTimestamp=0;

	public Coords mFromLocation=new Coords();
	public String mFromText="";
	public Coords mToLocation=new Coords();
	public String mToText="";
	
	public StoredProviderCall()
	{
		
	}
	/**
	 * The start point must have a location with a geo point, since it is used unchecked. The
	 * destination may lack either, and then it keeps the default Coords and empty text.
	 */
	public StoredProviderCall(Provider p,RidePoint from,RidePoint to, long nowTimestamp)
	{
		mProviderId=p.mId;
		mProviderName=p.mName;
		mProviderNumber=p.mNumber;
		mTimestamp=nowTimestamp;
		mFromLocation=from.getLocation().getGeoPoint().getCoords();
		mFromText=from.getLocation().stringify();
		if(to.getLocation()!=null&&to.getLocation().getGeoPoint()!=null)
		{
			mToLocation=to.getLocation().getGeoPoint().getCoords();
			mToText=to.getLocation().stringify();
		}
		
	}
	
	/**
	 * The cursor must already be on a row holding every DB_ column. Coordinates are written into
	 * the existing Coords objects rather than new ones.
	 */
	public void fromCursor(Cursor c)
	{
		mId=c.getLong(c.getColumnIndex(DB_ID));
		mProviderId=c.getLong(c.getColumnIndex(DB_PROVIDERID));
		mProviderName=c.getString(c.getColumnIndex(DB_PROVIDERNAME));
		mProviderNumber=c.getString(c.getColumnIndex(DB_PROVIDERNUMBER));
		mTimestamp=c.getLong(c.getColumnIndex(DB_LOCALTIMSTAMP));
		
		mFromLocation.lat=c.getDouble(c.getColumnIndex(DB_FROMLAT));
		mFromLocation.lon=c.getDouble(c.getColumnIndex(DB_FROMLON));
		mFromText=c.getString(c.getColumnIndex(DB_FROMTEXT));
		mToLocation.lat=c.getDouble(c.getColumnIndex(DB_TOLAT));
		mToLocation.lon=c.getDouble(c.getColumnIndex(DB_TOLON));
		mToText=c.getString(c.getColumnIndex(DB_TOTEXT));
	}
	
	/**
	 * The id is left out, so these values carry no row id, even though fromCursor reads one under
	 * DB_ID.
	 */
	public ContentValues toContentValues()
	{
		ContentValues cv=new ContentValues();
		cv.put(DB_PROVIDERID, mProviderId);
		cv.put(DB_PROVIDERNAME, mProviderName);
		cv.put(DB_PROVIDERNUMBER, mProviderNumber);
		cv.put(DB_LOCALTIMSTAMP, mTimestamp);

		cv.put(DB_FROMLAT, mFromLocation.lat);
		cv.put(DB_FROMLON, mFromLocation.lon);
		cv.put(DB_FROMTEXT, mFromText);
		cv.put(DB_TOLAT, mToLocation.lat);
		cv.put(DB_TOLON, mToLocation.lon);
		cv.put(DB_TOTEXT, mToText);
		return cv;
	}
	
}
