/*
 * Extends BaseJob with a Route and an optional Extra. It offers construction from JSON, a minimal
 * hailed-pickup form, a copy that shares the route, and null-tolerant merging via update.
 * createSkeleton and createDefault build pared-down and empty instances from the private
 * constructor and the copy constructor.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientJob extends BaseJob
{

	public Route mRoute;

	protected BaseJob.Extra mExtra;

	private ClientJob()
	{
		mRoute = null;
		mExtra = null;
		mRoute = new Route();
	}

	/**
	 * Creates a minimum job (i.e. for hailed pick-ups)
	 * 
	 * @param jobId
	 * @param companyId
	 * @param estDuration
	 * @param from
	 */
	public ClientJob( long jobId, int companyId, int estDuration, Coords from )
	{
		mId = jobId;
		mCompanyId = companyId;
		mScheduledWhen = 0;
		mCreated = System.currentTimeMillis();
		mState = new State();
		// Sets the raw state code 2 directly on a fresh State.
		mState.mState = 2;
		mStateTimes = new StateTimes();
		mClient = new ClientInfo();
		mClient.mClientName = "unknown";
		mExtra = new Extra();

		mRoute = new Route();
		mAccount = new BaseJob.Account();
		mRoute.mDistance = 0;
		mRoute.mEstDuration = estDuration;
		mRoute.mFrom = from;
		mRoute.mFromText = "hailed";
		mRoute.mToText = "unknown";
		// A hailed job has no route points, so the list starts empty rather than null.
		mRoute.mRoutePoints = new ArrayList<Integer>();
	}

	public ClientJob( final ClientJob cj )
	{
		super( cj );

		// The Route is shared with cj, not cloned.
		mRoute = cj.mRoute;
	}

	public ClientJob( JSONObject json ) throws JSONException
	{
		fromJSON( json );
	}

	public Route getRoute()
	{
		return mRoute;
	}

	public boolean isComplete()
	{
		return mRoute != null && super.isComplete();
	}

	public void fromJSON( JSONObject json ) throws JSONException
	{
		super.fromJSON( json );

		// Reset before reading so an absent "extra" key clears any earlier value rather than
		// keeping it.
		mExtra = null;
		final JSONObject extraJSONObject = json.optJSONObject( "extra" );
		if( extraJSONObject != null )
		{
			mExtra = new Extra();
			mExtra.fromJSON( extraJSONObject );
		}

		// Same reset for "route"; without it, isComplete() would report a route that the JSON no
		// longer carries.
		mRoute = null;
		final JSONObject routeJSONObject = json.optJSONObject( "route" );
		if( routeJSONObject != null )
		{
			mRoute = new Route( routeJSONObject );
		}
		// Guarantees a StateTimes object even when the base parse leaves none.
		if( mStateTimes == null )
		{
			mStateTimes = new StateTimes();
		}

		// Creation time comes from "filed" and is 0 when absent.
		mCreated = json.optLong( "filed" );

	}

	public void update( final ClientJob cj )
	{
		super.update( cj );

		// Incoming null route or extra keeps the current value, so partial updates do not wipe
		// them.
		mRoute = cj.mRoute != null ? cj.mRoute : mRoute;
		mExtra = cj.mExtra != null ? cj.mExtra : mExtra;

	}

	public static ClientJob createSkeleton( final ClientJob cj )
	{
		final ClientJob skeletonClientJob = new ClientJob( cj );

		// Starts from a full copy, then drops state, times, client, extra and route, leaving the
		// other fields copied by the base class.
		skeletonClientJob.mState = null;
		skeletonClientJob.mStateTimes = null;
		skeletonClientJob.mClient = null;
		skeletonClientJob.mExtra = null;
		skeletonClientJob.mRoute = null;

		return skeletonClientJob;
	}

	public static ClientJob createDefault()
	{
		// The private constructor supplies an empty Route; client, extra and account are filled
		// here.
		final ClientJob defaultClientJob = new ClientJob();

		defaultClientJob.mClient = new ClientInfo();
		defaultClientJob.mExtra = new Extra();
		defaultClientJob.mAccount = new BaseJob.Account();

		return defaultClientJob;
	}

	public Extra getExtra()
	{
		return mExtra;
	}

	public Extra setExtra( Extra extra )
	{
		mExtra = extra;
		// Returns its argument so the call can be used inline.
		return extra;
	}
}
