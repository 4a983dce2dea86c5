/*
 * Models a route from a start to an end coordinate, with an optional flat list of scaled route
 * point values, a duration, a distance and an extra JSON object. fromJSON fills the fields in
 * place and scales each route point by FixCoords.CONVERSION_FACTOR into an int, and toJSON divides
 * by the same factor on the way out. reduceRoutePoints thins the point list in place, and the copy
 * constructor shares its objects with the source route.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a simple route by two points (from & to) and optionally, a number
 * of route points in between, as well as miscellaneous other data, like
 * distance and estimated duration
 */
public class Route
{
	public static final String	JS_FROM			= "from";
	public static final String	JS_FROMTEXT		= "from_text";
	public static final String	JS_TO			= "to";
	public static final String	JS_TOTEXT		= "to_text";
	public static final String	JS_ROUTEPOINTS	= "route_points";
	public static final String	JS_EST_DURATION	= "edur";
	public static final String	JS_DISTANCE		= "dist";
	public static final String	JS_EXTRA		= "ext";

	/**
	 * Created up front so that fromJSON can fill the existing Coords in place rather than allocate
	 * a new one.
	 */
	public Coords				mFrom			= new Coords();
	public String				mFromText;
	public Coords				mTo				= new Coords();
	public String				mToText;
	/**
	 * Values are read in pairs by reduceRoutePoints; each value is a coordinate times
	 * FixCoords.CONVERSION_FACTOR, truncated to int. Null means the route has no point list, which
	 * toJSON treats differently from an empty list.
	 */
	public ArrayList<Integer>	mRoutePoints	= null;
	public int					mEstDuration	= 0;
	public float				mDistance		= 0f;
	public JSONObject			mExtra			= null;

	public Route()
	{
		mRoutePoints = null;
		mExtra = null;
	}

	/**
	 * Copies references, not contents: both routes then share mFrom, mTo, mRoutePoints and mExtra,
	 * so a later fromJSON on either one that clears and refills the point list also changes the
	 * other.
	 */
	public Route(Route route)
	{
		mFrom = route.mFrom;
		mFromText = route.mFromText;
		mTo = route.mTo;
		mToText = route.mToText;
		mRoutePoints = route.mRoutePoints;
		mEstDuration = route.mEstDuration;
		mDistance = route.mDistance;
		mExtra = route.mExtra;
	}


	/**
	 * If there are more route point values than maxPoints (and more than 4),
	 * keeps an evenly spread share of the coordinate pairs so that roughly
	 * maxPoints values remain, always including the final pair.
	 * 
	 * @param maxPoints
	 *            The approximate number of route point values to keep
	 */
	public void reduceRoutePoints(int maxPoints)
	{
		if (mRoutePoints == null)
			return;

		// Lists of 4 values or fewer are never reduced, whatever maxPoints is.
		if (mRoutePoints.size() > maxPoints && mRoutePoints.size() > 4)
		{
			// Target share of pairs to keep; for example, 10 values with maxPoints 6 give 0.6.
			float sizeLimit = (float) maxPoints / mRoutePoints.size();

			ArrayList<Integer> shortRPointStore = new ArrayList<Integer>();

			float i = 1f;
			float nskip = 0f;


			// j indexes the second value of each pair, so with an odd size the trailing single
			// value is dropped.
			for (int j = 1; j < mRoutePoints.size(); j += 2)
			{
				// nskip counts the pairs kept and i counts the pairs seen, so a pair is kept while
				// the kept ratio is below sizeLimit. Tracing 5 pairs at 0.6: ratios 0, 0.5, 0.67
				// (skipped), 0.5, 0.6; the last pair is kept only by the j == size - 1 test,
				// leaving 8 values.
				if (nskip / i < sizeLimit || j == mRoutePoints.size() - 1)
				{
					shortRPointStore.add( mRoutePoints.get( j - 1 ) );
					shortRPointStore.add( mRoutePoints.get( j ) );
					nskip++;
				}
				i++;
			}

			mRoutePoints = shortRPointStore;
		}
	}

	public Route(JSONObject routejson) throws JSONException
	{
		fromJSON( routejson );
	}

	public void fromJSON(JSONObject routejson) throws JSONException
	{
		// The from object is required and getJSONObject throws if it is missing; the to object is
		// optional.
		mFrom.fromJSON( routejson.getJSONObject( JS_FROM ) );
		mFromText = routejson.optString( JS_FROMTEXT );

		JSONObject toObject = routejson.optJSONObject( JS_TO );

		if (toObject != null)
		{
			mTo.fromJSON( toObject );
			mToText = routejson.optString( JS_TOTEXT );
		}
		else
		{
			// When to is absent, the route gets a fresh empty Coords and an empty to text instead
			// of keeping earlier values.
			mTo = new Coords();
			mToText = "";
		}

		mEstDuration = routejson.optInt( JS_EST_DURATION );

		mDistance = (float) routejson.optDouble( JS_DISTANCE, 0.d );

		JSONArray jroutepoints = routejson.optJSONArray( JS_ROUTEPOINTS );

		// If route_points is absent, any existing mRoutePoints is left unchanged, not cleared.
		if (jroutepoints != null)
		{
			if (mRoutePoints == null)
			{
				mRoutePoints = new ArrayList<Integer>();
			}
			else
			{
				// Reuses the list in place, which also changes any route copied from this one.
				mRoutePoints.clear();
			}

			for (int i = 0; i < jroutepoints.length(); i++)
				mRoutePoints.add( (int) (jroutepoints.getDouble( i ) * FixCoords.CONVERSION_FACTOR) );
		}

		mExtra = routejson.optJSONObject( JS_EXTRA );
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jobj = new JSONObject();

		jobj.put( JS_FROM, mFrom.toJSON() );
		jobj.put( JS_FROMTEXT, mFromText );

		jobj.put( JS_TO, mTo.toJSON() );
		jobj.put( JS_TOTEXT, mToText );

		jobj.put( JS_EST_DURATION, mEstDuration );
		jobj.put( JS_DISTANCE, mDistance );

		// The key is written only when the list exists, so a null list and an empty list produce
		// different JSON.
		if (mRoutePoints != null)
		{
			JSONArray jroutepoints = new JSONArray();

			for (Integer point : mRoutePoints)
			{
				// Reverses the scaling from fromJSON, but cannot restore what the truncation there
				// removed.
				jroutepoints.put( (double) point / FixCoords.CONVERSION_FACTOR );
			}

			jobj.put( JS_ROUTEPOINTS, jroutepoints );
		}

		if (mExtra != null)
			jobj.put( JS_EXTRA, mExtra );

		return jobj;
	}
}
