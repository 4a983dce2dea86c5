/*
 * Collects ride-share data for a job from its JSON: share criteria, savings from
 * extra.tags.savings, an added client, and passengers deduplicated by id from
 * route.ext.nodes[].clients[]. The constructor sets isSharedJob whenever any of these sections is
 * present. fromJSON and toJSON handle only the criteria fields, and setPassengerAvatarURL updates
 * a passenger found by the constructor.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareExtra
{
	public static final String				JS_RS_CRITERIAS			= "share_criteria";
	public static final String				JS_GENDER				= "gender";
	public static final String				JS_VERIFY_CHANGES		= "verify_changes";
	public static final String				JS_MAX_COMPANIONS		= "max_companions";
	public static final String				JS_EARLIEST_PICKUP		= "earliest_pickup";
	public static final String				JS_LATEST_DROPOFF		= "latest_dropoff";
	public static final String				JS_EARLIST_PICKUP_TEXT	= "earliest_pickup_text";
	public static final String				JS_LATEST_DROPOFF_TEXT	= "latest_dropoff_text";

	public static final String				JS_ADDED_CLIENT			= "added_client";

	public static final String				JS_NAME					= "name";
	public static final String				JS_PHONE				= "phone";
	public static final String				JS_URL					= "picture_url";

	public static final String				JS_SAVINGS				= "savings";
	public static final String				JS_FARE					= "fare";

	public static final String				JS_CLIENTS				= "clients";

	public static final String				JS_CO2					= "co2";
	public static final String				JS_AMOUNT				= "amount";
	public static final String				JS_NON_SHARED_AMOUNT	= "non_shared_amount";
	/**
	 * Package-private; the constructor sets it, while mIsShared is left false by the code here.
	 */
	boolean									isSharedJob;

	public boolean							mIsShared				= false;
	public ArrayList<SharePerson>			mPassengers;
	/**
	 * Maps client id to the same SharePerson object held in mPassengers, so a client listed at
	 * several nodes is added only once.
	 */
	public HashMap<Long, SharePerson>		mPassengerMap;
	public String							addedName;
	public String							addedPhone;
	public String							addedAvatar;

	public double							mCO2					= 0;

	public String							mOnlyWomen;
	public boolean							mVeriyCompanions;
	public int								mMaxCompanions;
	public long								mEarliestPickup;
	public long								mLatestArrival;

	public ShareExtra()
	{
	}

	/**
	 * Each section is optional and is looked up independently, so missing sections just leave
	 * their fields at defaults.
	 */
	public ShareExtra(JSONObject json)
	{
		JSONObject rideShareCriteria = json.optJSONObject( JS_RS_CRITERIAS );

		if (rideShareCriteria != null)
		{
			isSharedJob = true;
			fromJSON( rideShareCriteria );
		}

		JSONObject tags = null;

		// Reaches tags through the extra object, then savings through tags; a missing level
		// anywhere leaves savings null.
		if (json.optJSONObject( "extra" ) != null) tags = json.optJSONObject( "extra" ).optJSONObject( "tags" );

		JSONObject savings = null;

		if (tags != null) savings = tags.optJSONObject( JS_SAVINGS );

		if (savings != null)
		{
			isSharedJob = true;
			savingsFromJson( savings );
		}

		JSONObject added_passenger = json.optJSONObject( JS_ADDED_CLIENT );

		if (added_passenger != null)
		{
			isSharedJob = true;
			addedFromJson( added_passenger );
		}

		try
		{
			// Each level is checked before the next is read. The loop sits inside the try, so a
			// node that is not an object throws, ends parsing of the remaining nodes and keeps the
			// passengers already added.
			if (json.optJSONObject( "route" ) != null) if (json.optJSONObject( "route" ).optJSONObject( "ext" ) != null) if (json.optJSONObject( "route" ).optJSONObject( "ext" ).optJSONArray( "nodes" ) != null)
			{
				JSONArray nodes = json.optJSONObject( "route" ).optJSONObject( "ext" ).optJSONArray( "nodes" );

				// clients in routes ext
				// route:ext:nodes[]:clients[]

				if (nodes.length() > 0)
				{
					// The list and map are created only for a non-empty nodes array; otherwise
					// mPassengers stays null and setPassengerAvatarURL cannot be called.
					mPassengers = new ArrayList<SharePerson>();
					this.mPassengerMap = new HashMap<Long, SharePerson>();
				}

				for (int i = 0; i < nodes.length(); i++)
				{
					JSONObject node = nodes.getJSONObject( i );

					JSONArray clients = node.optJSONArray( JS_CLIENTS );

					if (clients != null)
					{
						isSharedJob = true;

						for (int j = 0; j < clients.length(); j++)
						{
							JSONObject jClient = clients.getJSONObject( j );

							if (jClient != null)
							{
								String name = jClient.optString( "name", null );
								// optLong gives 0 for a missing id, so clients without an id all
								// share key 0 and only the first of them is kept.
								Long id = jClient.optLong( "id", 0 );

								// Clients without a name are skipped, because optString here
								// defaults to null.
								if (id != null && name != null)
								{
									// The first occurrence of an id wins; later entries with the
									// same id are ignored, even if their name differs.
									if (!this.mPassengerMap.containsKey( id ))
									{
										SharePerson sharePerson = new SharePerson();
										sharePerson.mName = name;
										sharePerson.mId = id;

										mPassengers.add( sharePerson );
										this.mPassengerMap.put( id, sharePerson );
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The pickup and dropoff times are read with optLong, so missing keys give 0.
	 */
	public void fromJSON(JSONObject job_extra)
	{
		mOnlyWomen = job_extra.optString( JS_GENDER, "" );
		mVeriyCompanions = job_extra.optBoolean( JS_VERIFY_CHANGES, false );
		mMaxCompanions = job_extra.optInt( JS_MAX_COMPANIONS, 0 );

		mEarliestPickup = job_extra.optLong( JS_EARLIEST_PICKUP, 0 );
		mLatestArrival = job_extra.optLong( JS_LATEST_DROPOFF, 0 );

		// The two text fields default to an empty string when their keys are missing.
		mEarliestPickupText = job_extra.optString( JS_EARLIST_PICKUP_TEXT, "" );
		mLatestArrivalText = job_extra.optString( JS_LATEST_DROPOFF_TEXT, "" );
	}

	/**
	 * Writes only the criteria fields read by fromJSON; savings, passengers and the added client
	 * are not written.
	 */
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jobj = new JSONObject();

		jobj.put( JS_GENDER, mOnlyWomen );
		jobj.put( JS_VERIFY_CHANGES, mVeriyCompanions );
		jobj.put( JS_MAX_COMPANIONS, mMaxCompanions );
		jobj.put( JS_EARLIEST_PICKUP, mEarliestPickup );
		jobj.put( JS_LATEST_DROPOFF, mLatestArrival );

		jobj.put( JS_EARLIST_PICKUP_TEXT, mEarliestPickupText );
		jobj.put( JS_LATEST_DROPOFF_TEXT, mLatestArrivalText );

		return jobj;
	}

	public double				mNonShareAmount;
	public double				mAmount;

	public String				mEarliestPickupText;
	public String				mLatestArrivalText;

	/**
	 * When fare is missing, mNonShareAmount and mAmount keep their earlier values; only mCO2 falls
	 * back to 0.
	 */
	public void savingsFromJson(JSONObject savings)
	{
		try
		{
			this.mCO2 = savings.optDouble( JS_CO2, 0d );

			JSONObject fare = savings.optJSONObject( JS_FARE );

			if (fare != null)
			{
				this.mNonShareAmount = fare.optDouble( JS_NON_SHARED_AMOUNT, 0d );
				this.mAmount = fare.optDouble( JS_AMOUNT, 0d );

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Linear search that updates the first passenger whose id matches and returns whether one was
	 * found; it requires mPassengers to be non-null, which holds only after the constructor saw at
	 * least one node.
	 */
	public boolean setPassengerAvatarURL(long userId, String avatar)
	{
		boolean uploaded = false;

		for (int p = 0; p < this.mPassengers.size(); p++)
		{
			SharePerson share = mPassengers.get( p );

			if (this.mPassengers.get( p ).mId.longValue() == userId)
			{
				this.mPassengers.get( p ).avatar = avatar;
				uploaded = true;
				break;
			}
		}

		return uploaded;
	}

	public void addedFromJson(JSONObject added_passenger)
	{
		try
		{
			// optString gives a string even for missing keys, so these fields are non-null after
			// this call.
			addedName = added_passenger.optString( JS_NAME );
			addedPhone = added_passenger.optString( JS_PHONE );
			addedAvatar = added_passenger.optString( JS_URL );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
