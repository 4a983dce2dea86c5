/*
 * Picks which day table of bus departure starts applies to a given date, after loading every table
 * from the "data" object of a JSON message. fromJSON fills the maps in order: tables by id first,
 * then the weekday-to-table and special-date-to-id maps that refer to those ids, then the vehicle
 * id and line capacities. getDayTable reads those maps and lets a special date override the
 * weekday mapping. It only answers for dates inside the inclusive range mStart..mEnd held by the
 * base class.
 */
package com.cyridor.devicetracker.bus;

import com.cyridor.devicetracker.TTDate;
import com.cyridor.devicetracker.TimeUtil;
import com.cyridor.devicetracker.datatypes.JSONAble;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientBusTimetable extends BaseBusTimetable
{
	private HashMap<Integer,DayTable> mDayToTableMap=new HashMap<Integer,DayTable>();
	private HashMap<Integer,Integer> mSpecialDayToId=new HashMap<Integer,Integer>();
	private HashMap<Integer,DayTable> mIdToTableMap=new HashMap<Integer,DayTable>();
	public int mVehicleId=0;
	public LineCaps mLineCaps=new LineCaps();
	
	public DayTable getDayTableById(int aDTid)
	{
		
		return mIdToTableMap.get(aDTid);
	}
	
	/**
	 * Returns null when the date is outside the range, when the weekday has no table, or when a
	 * special date's id names no loaded table.
	 */
	public DayTable getDayTable(TTDate aTTDate)
	{
		DayTable vDT=null;
		if ((mStart<=aTTDate.mDate)&&(aTTDate.mDate<=mEnd))
		{
			Integer vDTid=mSpecialDayToId.get(aTTDate.mDate);
			if (vDTid==null)
			{
				vDT=mDayToTableMap.get(aTTDate.mDayOfWeek);
			} else {
				vDT=mIdToTableMap.get(vDTid);
			}
		}
		return vDT;
	}
	
	@Override
	public void fromJSON(JSONObject aJSO) throws JSONException
	{
		super.fromJSON(aJSO);
		JSONObject vJSO=aJSO.getJSONObject("data");
		
		// first all day tables.
		mIdToTableMap.clear();
		JSONArray vJSA=vJSO.getJSONArray("daytables");
		for (int vI=0;vI<vJSA.length();vI++)
		{
			DayTable vDT=new DayTable(vJSA.getJSONObject(vI));
			mIdToTableMap.put(vDT.mId, vDT);
		}
		// then day to table map
		mDayToTableMap.clear();
		JSONObject vJSDM=vJSO.getJSONObject("daymap");
		for (String vDayS:TimeUtil.sShortWeekdays)
		{
			// A weekday missing from the map reads as -1. That id, or any id with no loaded table,
			// leaves the weekday unmapped, so getDayTable returns null for it.
			int vId=vJSDM.optInt(vDayS, -1);
			DayTable vDT=mIdToTableMap.get(vId);
			if (vDT!=null)
			{
				mDayToTableMap.put(TimeUtil.getDayOfWeek(vDayS), vDT);
			}
		}
		// special days
		mSpecialDayToId.clear();
		JSONArray vJSAS=vJSO.optJSONArray("special");
		if (vJSAS!=null)
		{
			for (int vI=0;vI<vJSAS.length();vI++)
			{
				JSONObject vJSDay=vJSAS.getJSONObject(vI);
				int vDate=vJSDay.getInt("date");
				int vId=vJSDay.getInt("dtid");
				// Special ids are stored without checking them against the loaded tables, and a
				// later entry for the same date replaces the earlier one.
				mSpecialDayToId.put(vDate,vId);
			}
		}
		
		mVehicleId=vJSO.optInt("vid");
		// A fresh LineCaps is made so that a message without "caps" resets stops and passengers to
		// 0 instead of keeping the old values.
		mLineCaps=new LineCaps();
		JSONObject vJSOC=vJSO.optJSONObject("caps");
		if (vJSOC!=null)
		{
			mLineCaps.fromJSON(vJSOC);
		}
	}
	
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject vJSOD=super.toJSON();
		return vJSOD;
	}

	public static class DayTable
	{
		public int mId=0;
		public String mName="";
		public ArrayList<Integer> mStarts=new ArrayList<Integer>();
		
		public DayTable(JSONObject aJSO) throws JSONException
		{
			mId=aJSO.getInt("id");
			mName=aJSO.getString("name");
			// For example a start of 390 minutes is kept as 390*60*1000 = 23,400,000.
			JSONArray vJSA=aJSO.getJSONArray("starts");
			for (int vI=0;vI<vJSA.length();vI++)
			{
				// starts are given in minutes, kept in milliseconds
				mStarts.add(vJSA.getInt(vI)*60*1000);
			}
		}
	}

	public static class LineCaps implements JSONAble
	{
		public int mStops=0;
		public int mTotalPassengers=0;
		
		public static final String JS_MAX_STOPS="stops";
		public static final String JS_TOTAL_PASSENGERS="tpassengers";
		
		public LineCaps()
		{
			
		}
		
		@Override
		public void fromJSON(JSONObject aJSO)
		{
			// Missing keys read as 0.
			mStops=aJSO.optInt(JS_MAX_STOPS);
			mTotalPassengers=aJSO.optInt(JS_TOTAL_PASSENGERS);
		}

		@Override
		public JSONObject toJSON() throws JSONException
		{
			JSONObject vJSO=new JSONObject();
			vJSO.put(JS_MAX_STOPS, mStops);
			vJSO.put(JS_TOTAL_PASSENGERS, mTotalPassengers);
			return vJSO;
		}
		
	}

}
