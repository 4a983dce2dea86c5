/*
 * Describes an axis-aligned lon/lat rectangle by its min and max Coords. It computes the
 * rectangle's centre, tests whether a point lies inside it, and round-trips through JSON as
 * {"min":…,"max":…}.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class Bounds
{


	static final public String JS_MIN = "min";
	static final public String JS_MAX = "max";

	/**
	 * Shared static instance with both corners at (0,0), so isValid() is false for it.
	 */
	static final public Bounds INIT_BOUNDS = new Bounds();

	public Coords mMin;
	public Coords mMax;

	public Bounds()
	{
		mMin = new Coords();
		mMax = new Coords();
	}

	/**
	 * Stores the given Coords objects themselves, so later changes to them change this Bounds.
	 */
	public Bounds( Coords min, Coords max )
	{
		mMin = min;
		mMax = max;
	}

	public Bounds( JSONObject json ) throws JSONException
	{
		mMin = new Coords();
		mMax = new Coords();
		fromJSON( json );
	}

	public Coords getCenter()
	{
		// Midpoint of the corners: min (10,40) and max (12,44) give centre (11,42).
		return new Coords( 0.5 * ( mMin.lon + mMax.lon ), 0.5 * ( mMin.lat + mMax.lat ) );
	}

	public boolean isValid()
	{
		// Fails if either corner sits exactly at (0,0), which Coords treats as unset.
		return mMin.isValid() && mMax.isValid();
	}

	public boolean contains( Coords location )
	{
		// Inclusive on all four edges; a point exactly on a corner counts as inside.
		return location.lon >= mMin.lon && location.lon <= mMax.lon && location.lat >= mMin.lat && location.lat <= mMax.lat;
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		// Both "min" and "max" must be objects, or JSONException is thrown; inside them, missing
		// lat/lon reset that corner to (0,0).
		mMin.fromJSON( json.getJSONObject( JS_MIN ) );
		mMax.fromJSON( json.getJSONObject( JS_MAX ) );
	}

	public JSONObject toJSON() throws JSONException
	{
		final JSONObject json = new JSONObject();
		json.put( JS_MIN, mMin.toJSON() );
		json.put( JS_MAX, mMax.toJSON() );
		return json;
	}
}
