/*
 * An address location that starts without an address and has it filled in later, tracking whether
 * a lookup is in progress.
 */
package com.cyridor.datatypes.ridepoint;

import android.location.Address;

public class LookupLocation extends AddressLocation {
	boolean mRefreshing=false;
	
	
	protected LookupLocation(int locationType) {
		super(null,locationType);
		
	}
	
	@Override
	public LookupLocation asLookupLocation()
	{
		return this;
	}

	public void setAddress(Address address)
	{
		this.mAddress=address;
		mRefreshing=false;
	}
	
	/**
	 * Turning refreshing on drops the current address; setAddress stores a new one and clears the
	 * flag.
	 */
	public void setRefreshing(boolean refreshing)
	{
		mRefreshing=refreshing;
		
		if(mRefreshing)
		{
			mAddress=null;
		}
	}
	
	public boolean hasValidAddress()
	{
		return (mAddress!=null)?true:false;
	}

	@Override
	public boolean isValid() {
		// At least two address lines are needed: a max index of 0 (one line) fails, and 1 passes.
		return ((mAddress!=null)&&(mAddress.getMaxAddressLineIndex()>0));
	}
	@Override
	public boolean isRefreshing() {
		return mRefreshing;
	}
	
}
