/*
 * Plain holder for shared-ride criteria and a flag marking the ride as shared, with every field
 * defaulting to empty, false or 0.
 */
package com.cyridor.devicetracker.datatypes;

public class SharedRideExtras
{
	public String		mOnlyWomen		= "";
	public boolean		mVeriyCompanions= false;
	public int			mMaxCompanions	= 0;
	public long			mEarliestPickup	= 0;
	public long			mLatestArrival	= 0;
	public boolean		mIsSharedRide	= false;
	
	public SharedRideExtras()
	{
	
	}
}
