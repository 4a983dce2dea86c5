/*
 * Holds one fare quote: provider id, price, currency, fare type, category and an optional wait
 * formula. It converts the quote to and from a JSONObject with short keys. toJSONObject leaves out
 * defaults that fromJSON puts back, and createFromJSON returns null for null input.
 */
package com.cyridor.devicetracker.tariff;

import org.json.JSONException;
import org.json.JSONObject;

public class RideFare {

	public static final int FARETYPE_INVALID = -1;
	public static final int FARETYPE_APPROXIMATE = 0;
	public static final int FARETYPE_FIXED = 1;

	public long mProviderId = 0;
	public int  mType = FARETYPE_APPROXIMATE; // approximate fare
	public int  mCategory = 0;
	public float  mPrice = 0;
	public String mCurrency = "";
	public JSONObject mWaitFormula = null;

	// Json Fields:
	public static String JS_PROVIDERID = "pid";
	public static String JS_PRICE = "price";
	public static String JS_CURRENCY = "currency";
	public static String JS_TYPE = "type";
	public static String JS_CAT = "cat";
	public static String JS_WAITFORMULA = "wf";

	public RideFare() {
	}
	public RideFare(JSONObject js) {
		this.fromJSON(js);
	}

	public JSONObject toJSONObject() {
		JSONObject js = new JSONObject();
		try
		{
			// A zero id is left out, and fromJSON reads a missing id back as 0.
			if(mProviderId != 0) 						js.putOpt(JS_PROVIDERID,  mProviderId);
			// fromJSON sets the price to NaN when the key is missing (optDouble's default), so
			// skipping NaN keeps a missing price missing after the next round trip.
			if(!Float.isNaN(mPrice)) js.putOpt(JS_PRICE, mPrice);
			js.putOpt(JS_CURRENCY, mCurrency);
			js.putOpt(JS_TYPE, mType);
			js.putOpt(JS_CAT, mCategory);
			// putOpt skips a null formula, so the key appears only when a formula is set.
			js.putOpt(JS_WAITFORMULA, mWaitFormula);
		}
		catch (JSONException e) {System.out.println("JSONException: " + e.toString());}
		return js;
	}

	public void fromJSON(JSONObject js) {
		if(js!=null)
		{
			mProviderId = js.optLong(JS_PROVIDERID, 0);
			mPrice = (float)js.optDouble(JS_PRICE);
			mCurrency = js.optString(JS_CURRENCY, "");
			mType = js.optInt(JS_TYPE, FARETYPE_APPROXIMATE);
			mCategory = js.optInt(JS_CAT, 0);
			mWaitFormula = js.optJSONObject(JS_WAITFORMULA);
		}
	}

	// returns null when js is null
	public static RideFare createFromJSON(JSONObject js)
	{
		RideFare p = null;
		if(js!=null)
		{
			p = new RideFare();
			p.fromJSON(js);
		}
		return p;
	}


}
