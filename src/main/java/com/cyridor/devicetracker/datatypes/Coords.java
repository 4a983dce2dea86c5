/*
 * Stores a mutable lon/lat pair with simple vector arithmetic and JSON conversion. Exactly (0,0)
 * serves as the "invalid" marker, and the null source, the no-arg constructor, invalidate and
 * failed JSON parsing all fall back to it.
 */
package com.cyridor.devicetracker.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Coords
{
	public double lon;
	public double lat;

	public Coords( final double lon, final double lat )
	{
		this.lon = lon;
		this.lat = lat;
	}

	// copy constructor; a null source gives an invalid location
	public Coords( final Coords coords )
	{
		if( coords != null )
		{
			lon = coords.lon;
			lat = coords.lat;
		} else
		{
			lon = 0;
			lat = 0;
		}
	}

	// invalid location
	public Coords()
	{
		this.lon = 0.0;
		this.lat = 0.0;
	}

	public Coords( JSONObject json )
	{
		fromJSON( json );
	}

	public Coords add( final Coords coordinates )
	{
		return new Coords( lon + coordinates.lon, lat + coordinates.lat );
	}

	public Coords sub( final Coords b )
	{
		return new Coords( lon - b.lon, lat - b.lat );
	}

	public boolean equalTo( Coords b )
	{
		// Exact double comparison with no tolerance; 1.0000001 and 1.0 differ.
		return lon == b.lon && lat == b.lat;
	}

	public double lengthSq()
	{
		return lon * lon + lat * lat;
	}


	/**
	 * Excluded from Jackson serialisation so no "valid" property appears in mapped output.
	 */
	@JsonIgnore
	public boolean isValid()
	{
		// Any non-zero component counts as valid, so a point on the equator or prime meridian but
		// not both is still valid.
		if(lon != 0.0 || lat != 0.0)
			return true;
		return false;
	}

	public void invalidate(){
		this.lon = 0.0;
		this.lat = 0.0;
	}

	public void fromJSON( final JSONObject json )
	{
		try
		{
			if( json != null )
			{
				// A missing or non-numeric "lat" or "lon" throws JSONException, and the catch
				// resets both values to (0,0) rather than leaving one half set.
				this.lat = json.getDouble( "lat" );
				this.lon = json.getDouble( "lon" );
			} else
			{
				this.lat = 0.0;
				this.lon = 0.0;
			}

		} catch( final JSONException e )
		{
			this.lat = 0.0;
			this.lon = 0.0;
		}
	}

	public JSONObject toJSON()
	{
		final JSONObject json = new JSONObject();
		try
		{
			// If put rejects a value, the error is logged and the partially filled object is
			// returned instead of throwing.
			json.put( "lat", this.lat );
			json.put( "lon", this.lon );
		} catch( final JSONException e )
		{
			final Logger logger = LoggerFactory.getLogger( Coords.class );
			logger.error( "JSONException: " + e.toString() );
		}
		return json;
	}


}
