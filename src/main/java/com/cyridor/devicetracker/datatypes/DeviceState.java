/*
 * Packs a vehicle's timestamped position, bearing, speed and flags into compact fixed-point
 * fields. It writes them as a binary stream, as keyed JSON or as a positional JSON array, and can
 * build an MD5 digest of id, timestamp and a salt through Digester. Bearing and speed are held as
 * scaled integers, so values read back from any format are quantised.
 */
package com.cyridor.devicetracker.datatypes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceState
{

	public long mTimestamp;
	public int mId;                 // vehicle_id
	public FixCoords mLocation;

	private short mAccuracy;
	private byte mBearing; // (degrees - BEARING_OFFSET) * BEARING_FACTOR
	private short mSpeed;        // m/s * SPEED_FACTOR
	public byte mFlags; // 1 GPS, 2 NET

	/**
	 * Optional payload appended to the binary form; null is written as length 0.
	 */
	byte[] mUserData;


	/**
	 * Flag for locations based on GPS
	 */
	public static final byte FLAG_FIX_GPS = 0x01;
	/**
	 * Flag for WiFi NML based locations
	 */
	public static final byte FLAG_FIX_NET = 0x02;
	/**
	 * Flag for including speed information
	 */
	public static final byte FLAG_HAS_SPEED = 0x04;
	/**
	 * Flag for including bearing information
	 */
	public static final byte FLAG_HAS_BEARING = 0x08;
	/**
	 * Flag for a bad location fix
	 */
	public static final byte FLAG_BAD_FIX = 0x10;

	public DeviceState()
	{
		mLocation = new FixCoords();
		mUserData = null; // nothing by default.
	}


	public void setUserData( byte[] userData )
	{
		mUserData = userData;
	}

	public byte[] getUserData()
	{
		return mUserData;
	}


	/**
	 * Example: stored 1250 gives 12.5 m/s.
	 */
	public float getSpeed()
	{
		return ( float )mSpeed / SPEED_FACTOR;
	}


	public void setSpeed( float speed_ms )
	{
		// Scales by 100 and caps at 32000 so the value fits in a short: 12.5 m/s stores 1250, and
		// 400 m/s stores 32000 (320 m/s).
		mSpeed = ( short )Math.min( SPEED_FACTOR * speed_ms, 32000 );

	}

	static private float SPEED_FACTOR = 100f;

	static private float BEARING_FACTOR = (float)(256d / 360d);
	static private float BEARING_OFFSET = 180f;

	public void setBearing( float bearing )
	{
		// Shifts and scales into one byte: 270° gives (270-180)*256/360 = 64, and 0° gives -128.
		// 360° also truncates to 128 and wraps to -128, the same as 0°.
		mBearing = ( byte )( ( bearing - BEARING_OFFSET) * BEARING_FACTOR );

	}


	public float getBearing()
	{
		// Inverse mapping: byte 64 gives 64*360/256+180 = 270°; precision is about 1.4° per step.
		return mBearing / BEARING_FACTOR + BEARING_OFFSET;
	}

	public byte[] generateDigest( byte[] salt ) throws IOException
	{
		// 4 bytes for the int id plus 8 for the long timestamp, plus the salt length.
		int n = ( salt != null ? salt.length : 0 ) + 12;
		ByteArrayOutputStream data = new ByteArrayOutputStream( n );
		DataOutputStream dataOutputStream = new DataOutputStream( data );
		dataOutputStream.writeInt( mId );
		dataOutputStream.writeLong( mTimestamp );
		if( salt != null )
		{
			dataOutputStream.write( salt );
		}

		dataOutputStream.close();


		// MD5 over id, timestamp and salt; location and other fields do not affect the digest.
		byte[] md5 = Digester.INSTANCE.getMD5Digest( data.toByteArray() );
		data.close();

		return md5;
	}


	/**
	 * Fixed 28-byte layout of int id, long timestamp, int lat, int lon, byte bearing, short speed,
	 * byte flags and int user-data length, followed by that many bytes. fromDataStream reads the
	 * same order.
	 */
	public void toDataStream( DataOutputStream dos )
	{
		try
		{

			dos.writeInt( mId );
			dos.writeLong( mTimestamp );
			dos.writeInt( mLocation.mLat );
			dos.writeInt( mLocation.mLon );
			dos.writeByte( mBearing );
			dos.writeShort( mSpeed );
			dos.writeByte( mFlags );
			if( mUserData == null )
			{
				dos.writeInt( 0 );
			} else
			{
				dos.writeInt( mUserData.length );
				dos.write( mUserData, 0, mUserData.length );
			}


		} catch( Throwable e )
		{
			// Rethrows checked I/O errors unchanged even though the method declares no exception.
			throw sneakyThrow( e );
		}
	}

	public void fromDataStream( DataInputStream dataInputStream ) throws IOException
	{
		mId = dataInputStream.readInt();
		mTimestamp = dataInputStream.readLong();
		mLocation.mLat = dataInputStream.readInt();
		mLocation.mLon = dataInputStream.readInt();
		mBearing = dataInputStream.readByte();
		mSpeed = dataInputStream.readShort();
		mFlags = dataInputStream.readByte();

		int userDataSize = dataInputStream.readInt();
		// A length of 0, a negative length or a length over 4096 leaves mUserData null; only
		// 1..4096 bytes are read into a new array.
		if( userDataSize <= 0 || userDataSize > 1024 * 4 )
		{
			mUserData = null;
		} else
		{
			mUserData = new byte[ userDataSize ];
			dataInputStream.readFully( mUserData );
		}
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( "id", mId );
		json.put( "ts", mTimestamp );
		json.put( "lat", mLocation.mLat );
		json.put( "lon", mLocation.mLon );
		json.put( "bod", getBearing() );
		json.put( "spd", getSpeed() );
		json.put( "flg", mFlags );
		return json;
	}

	static public JSONArray getPackedJSONArrayNames()
	{
		JSONArray jsonArray = new JSONArray();
		jsonArray.put( "id" );
		jsonArray.put( "ts" );
		jsonArray.put( "lat" );
		jsonArray.put( "lon" );
		jsonArray.put( "bod" );
		jsonArray.put( "spd" );
		jsonArray.put( "flg" );
		return jsonArray;
	}

	public JSONArray toPackedJSONArray()
	{
		final JSONArray json = new JSONArray();
		json.put( mId );
		// The positional form carries seconds, so 1234567 ms is written as 1234 and read back as
		// 1234000.
		json.put( mTimestamp / 1000 );
		json.put( mLocation.mLat );
		json.put( mLocation.mLon );
		// Bearing and speed are truncated to whole degrees and whole m/s in this form.
		json.put( ( int )getBearing() );
		json.put( ( int )getSpeed() );
		json.put( mFlags );
		return json;
	}

	public void fromPackedJSONArray( JSONArray jsonArray ) throws JSONException
	{
		mId = ( int )jsonArray.getInt( 0 );
		// Positions follow getPackedJSONArrayNames; bearing and speed go back through their
		// setters for re-quantising.
		mTimestamp = jsonArray.getLong( 1 ) * 1000;
		mLocation.mLat = ( int )jsonArray.getInt( 2 );
		mLocation.mLon = ( int )jsonArray.getInt( 3 );
		setBearing( jsonArray.getInt( 4 ) );
		setSpeed( jsonArray.getInt( 5 ) );
		mFlags = ( byte )jsonArray.getInt( 6 );
	}

	/**
	 * The unchecked generic cast lets a checked Throwable escape without a throws clause; the
	 * declared return type only allows the "throw sneakyThrow(e)" form at call sites.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
	{
		throw ( T )t;
	}
}
