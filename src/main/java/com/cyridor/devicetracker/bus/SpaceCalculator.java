package com.cyridor.devicetracker.bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SpaceCalculator 
{
	/**
	 * Set whenever changes are added; the list has to be sorted by stop index before any scan.
	 */
	boolean dirty=true;
	public CountStats mStats=new CountStats();
	ArrayList<CountChange> mCountChanges=new ArrayList<CountChange>();
	HashMap<Long,Booking> mBookings=new HashMap<Long, Booking>();
	
	public void addBooking(Booking aBooking)
	{
		Booking vPrev=mBookings.put(aBooking.mId, aBooking);
		if (vPrev!=null)
		{
			// Removal matches by identity, so only this booking's own changes are dropped.
			removeSame(vPrev.mIn);
			removeSame(vPrev.mOut);
		}
		mCountChanges.add(aBooking.mIn);
		mCountChanges.add(aBooking.mOut);
		dirty=true;
	}
	
	private void removeSame(CountChange aCC)
	{
		for (int i=0;i<mCountChanges.size();i++)
		{
			if (mCountChanges.get(i)==aCC)
			{
				mCountChanges.remove(i);
				return;
			}
		}
	}
	
	private void fixDirty()
	{
		if (dirty)
		{
			Collections.sort(mCountChanges);
			dirty=false;
		}
	}
	
	public int firstStopIndex()
	{
		fixDirty();
		int vFirst=0;
		if (!mCountChanges.isEmpty())
		{
			vFirst=mCountChanges.get(0).mIndex;
		}
		return vFirst;
	}
	
	public int lastStopIndex()
	{
		fixDirty();
		int vLast=0;
		if (!mCountChanges.isEmpty())
		{
			vLast=mCountChanges.get(mCountChanges.size()-1).mIndex;
		}
		return vLast;
	}
	
	/**
	 * Walks the changes in stop order. mMax is the peak running count, mTotal sums all boarding
	 * deltas, and mStops counts distinct stop indexes.
	 */
	public void calculateStats()
	{
		fixDirty();
		mStats.mMax=0;
		mStats.mTotal=0;
		mStats.mStops=0;
		if (!mCountChanges.isEmpty())
		{
			int vCount=0;
			int vLastIndex=-1;
			for (CountChange vCC:mCountChanges)
			{
				vCount+=vCC.mDelta;
				if (vCount>mStats.mMax)
				{
					mStats.mMax=vCount;
				}
				if (vCC.mDelta>0)
				{
					mStats.mTotal+=vCC.mDelta;
				}
				if (vCC.mIndex>vLastIndex)
				{
					mStats.mStops++;
					vLastIndex=vCC.mIndex;
				}
			}
		}
	}
		
	public boolean overlaps(int a1,int a2,int b1,int b2)
	{
		// Half-open intervals: ranges that only touch at an endpoint do not overlap.
		return (b1<a2)&&(b2>a1);
	}
	
	// Highest count on stops in [aFrom, aTo), including a count carried across the whole range.
	public int calculateMaxBetween(int aFrom,int aTo)
	{
		if (dirty)
		{
			Collections.sort(mCountChanges);
			dirty=false;
		}
		int vMax=0;
		if (!mCountChanges.isEmpty())
		{
			int vPrevIndex=0;
			int vCount=0;
			for (CountChange vCC:mCountChanges)
			{
				// A count carried from before aFrom into the range is checked before the first
				// change after aFrom is applied; changes at aFrom itself are counted below.
				if ((vPrevIndex<aFrom)&&(vCC.mIndex>aFrom))
				{
					if (vCount>vMax)
					{
						vMax=vCount;
					}
				}
				vCount+=vCC.mDelta;
				if ((vCC.mIndex>=aFrom)&&(vCC.mIndex<aTo))
				{
					if (vCount>vMax)
					{
						vMax=vCount;
					}
				}
				vPrevIndex=vCC.mIndex;
			}
		}
		return vMax;
	}

	public static class Booking {
		public Long mId;
		CountChange mIn=new CountChange();
		CountChange mOut=new CountChange();

		/**
		 * Boarding at aIn adds aDelta and leaving at aOut subtracts it, so every booking nets to
		 * zero.
		 */
		public Booking(long aId,int aDelta,int aIn,int aOut)
		{
			mId=aId;
			mIn.mIndex=aIn;
			mIn.mDelta=aDelta;
			mOut.mIndex=aOut;
			mOut.mDelta=-aDelta;
		}
	}

	public static class CountChange implements Comparable<CountChange>
	{
		int mIndex;
		int mDelta;
		
		@Override
		public int compareTo(CountChange aCC)
		{
			// Subtraction works as long as the indexes are far enough apart not to overflow an
			// int.
			int vRes=mIndex-aCC.mIndex;
			if (vRes==0)
			{
				vRes=(mDelta<aCC.mDelta)?-1:((mDelta>aCC.mDelta)?1:0);
			}
			return vRes;
		}
		
		@Override
		public boolean equals(Object aO)
		{
			boolean vRes=false;
			if (aO instanceof CountChange)
			{
				// Equality follows compareTo, so changes at the same stop with the same delta count as equal.
				vRes=(compareTo((CountChange)aO)==0);
			}
			return vRes;
		}
		
	}

	public static class CountStats
	{
		public int mMax;
		public int mTotal;
		public int mStops;
	}
	
}
