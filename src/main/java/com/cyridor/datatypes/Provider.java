/*
 * Holds one taxi provider's profile and moves it between three forms: a JSON object, an Android
 * ContentValues row and a Cursor row. toJSONObject writes the fields plus a category bit mask, and
 * fromJSON reads them back. toContentValues stores the whole JSON text in the json column beside
 * id, number and timestamp columns, and createFromCursor rebuilds a provider from that json column
 * alone. The is...Valid checks and getCompactNumber read the fields as filled by either path.
 */
package com.cyridor.datatypes;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyridor.devicetracker.datatypes.Coords;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Provider 
{
	// Taxi providers
	public static final int			CATEGORY_ALL		= 0xffffffff;
	public static final int			CATEGORY_ADMIN		= 0x80000000;
	public static final int			CATEGORY_BASIC		= 0x01;
	public static final int			CATEGORY_LOCATION	= 0x02;
	public static final int			CATEGORY_RATING		= 0x04;
	public static final int			CATEGORY_EXTRAS		= 0x08;
	public static final int			CATEGORY_CONTACT	= 0x10;
	public static final int			CATEGORY_AREA		= 0x20;

	public static final int	AFFILATION_NONE =0;
	public static final int	AFFILATION_AFFILIATED =1;
	public static final int	AFFILATION_PREMIUM =2;

	public static final String	JS_ID			= "id";
	public static final String	JS_CATEGORY		= "cat";				
	public static final String	JS_IDX			= "idx";
	public static final String	JS_NAME			= "name";		// string
	public static final String	JS_NUMBER		= "number";		// string
	public static final String	JS_RATING		= "rating";		// json:
	public static final String	JS_AFFILIATION	= "afl";			// int:
	public static final String  JS_TIMESTAMP	= "ts";			// long:
	public static final String  JS_DISPATCHID	= "did";			// int:
	public static final String	JS_LOCATION		= "location";	// json:
	public static final String  JS_EMAIL		= "email";		// string:
	public static final String  JS_ADDRESS		= "address";	// string:
	public static final String  JS_WEBSITE		= "website";		// string:
	public static final String  JS_CITY			= "city";			// string:
	public static final String  JS_COUNTRY		= "country";		// string:
	public static final String  JS_EXTRAS		= "extras";		// string array
	public static final String  JS_MESSAGE		= "message";		// string :
	public static final String  JS_CURRENCIES	= "currency";
	public static final String  JS_PAYMENTMETHODS	= "payment";
	public static final String  JS_PAYMENTPROCESSOR	= "processor";
	public static final String	JS_SHARE_ENABLED	= "share_enabled";
	public static final String	JS_PUBLIC_PAYMENT_KEY = "public_payment_key";

	
	/**
	 * Column names used by toContentValues; DB_NUMBER reuses the JSON key, so the column and the
	 * JSON field are both named number. DB_INDEX is not written by toContentValues.
	 */
	public static String		DB_INDEX		= "index";
	public static String 		DB_ID			= "id";				// LONG
	public static String 		DB_NUMBER		= JS_NUMBER;			// TEXT
	public static String 		DB_JSON			= "json";				// TEXT
	public static String 		DB_TIMESTAMP		= "timestamp";				// LONG
	/**
	 * Null until set; toJSONObject emits it only when it is non-empty, and fromJSON leaves it null
	 * when the key is missing.
	 */
	public String mPublicPaymentKey;

	
	public long mId			= 0;
	public int mIdx			= 0;			// list index
	public String mName		= "";
	public String mNumber	= "";
	public int mAffiliation = AFFILATION_NONE;
	/**
	 * fromJSON updates this Date in place with setTime rather than replacing it.
	 */
	public Date mTimestamp	= new Date();
	
	public int mDispatchId	= 0;
	public String mCountry	= "";			// country code
	public String mCity		= "";			// city name
	public Coords	mLocation = new Coords(0,0);
	public ProviderRating	mRating = new ProviderRating();	
    public String[] 	mExtras		= new String[0];
	public String[] 	mCurrencies	= new String[0];
	public int[] 		mPaymentMethods	= new int[0];
	public int	 		mPaymentProcessor	= 0;
	
	public String mMessage 		= "";
	public String mEmail 		= "";
	public String mWebsite 		= "";
	public String mAddress 		= "";
	
	public boolean 	mShareAllowed = false;

	/**
	 * Category bits read from cat by fromJSON; toJSONObject computes its own mask and does not use
	 * this field.
	 */
	public int	 mCategories = CATEGORY_ALL;

	
	public void setNumber(String number) {
		mNumber = number;
	}
	
	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();	
		// cat builds the mask written under cat. With at least one rating,
		// 0x01|0x02|0x04|0x08|0x10 gives 0x1F (31). With no ratings the 0x04 bit is left out,
		// giving 0x1B (27).
		int cat = 0;
	    try { 	
	    	jobj.put(JS_ID,mId);
	    	jobj.put(JS_IDX, mIdx);
	    	jobj.put(JS_NAME,mName);
    		jobj.put(JS_NUMBER,mNumber);
    		jobj.put(JS_TIMESTAMP, mTimestamp.getTime());
    		jobj.put(JS_AFFILIATION, mAffiliation);
    		jobj.put(JS_DISPATCHID,mDispatchId);
    		jobj.put(JS_COUNTRY,mCountry);
    		jobj.put(JS_CITY,mCity);
    		jobj.put(JS_LOCATION, mLocation.toJSON());
    		// The BASIC and LOCATION bits are always set because the fields above are always
    		// written.
    		cat = 0x01 | 0x02;
    		// The rating and its CATEGORY_RATING bit are emitted only when at least one rating
    		// exists, so an unrated provider has no rating key.
    		if(mRating.isValid()) {
    			jobj.put(JS_RATING, mRating.toJSONObject());   
    			cat |= 0x04;  			
    		}
    		jobj.put(JS_EXTRAS, DataHelper.toJSONArray(mExtras));
    		jobj.put(JS_CURRENCIES, DataHelper.toJSONArray(mCurrencies));
    		jobj.put(JS_PAYMENTMETHODS, DataHelper.toJSONArray(mPaymentMethods));
			jobj.put(JS_PAYMENTPROCESSOR, mPaymentProcessor);
          if (mPublicPaymentKey != null && !mPublicPaymentKey.isEmpty())
          {
            jobj.put(JS_PUBLIC_PAYMENT_KEY, mPublicPaymentKey);
          }
    		jobj.put(JS_MESSAGE,mMessage);
    		jobj.put(JS_SHARE_ENABLED, mShareAllowed);
    		jobj.put(JS_EMAIL,mEmail);
    		jobj.put(JS_WEBSITE,mWebsite);
    		jobj.put(JS_ADDRESS,mAddress);
    		
    		cat |= 0x08;	// Assume that extra values have been applied!!
    		
    		cat |= 0x10;	// Assume that contact info have been applied!!

    		jobj.put(JS_CATEGORY, cat);

    	} catch (JSONException je) {
    		System.out.println("JSONException: " + je.toString());
    	}
	    return jobj;
	}
	
	public void fromJSON(JSONObject jobj) {
		// A missing cat means all categories, so a record written without the mask is treated as
		// complete.
		mCategories = jobj.optInt(JS_CATEGORY, CATEGORY_ALL);

		mId		= jobj.optLong(JS_ID);
		mIdx 	= jobj.optInt(JS_IDX);
		mName	= jobj.optString(JS_NAME);
		mNumber = jobj.optString(JS_NUMBER);		

		// A missing ts gives 0, the epoch.
		mTimestamp.setTime(jobj.optLong(JS_TIMESTAMP));

		mAffiliation = jobj.optInt(JS_AFFILIATION);
		mDispatchId = jobj.optInt(JS_DISPATCHID);
		mCountry = jobj.optString(JS_COUNTRY);
		mCity	= jobj.optString(JS_CITY);
		mLocation.fromJSON(  jobj.optJSONObject(JS_LOCATION));
		// A missing rating object resets the rating to zero counts, which isValid then reports as
		// invalid.
		mRating.fromJSON( jobj.optJSONObject(JS_RATING) );
		mCurrencies = DataHelper.optJsonArrayToStrings(jobj.optJSONArray(JS_CURRENCIES));
		mPaymentMethods = DataHelper.optJsonArrayToInts(jobj.optJSONArray(JS_PAYMENTMETHODS));
		mPaymentProcessor =  jobj.optInt(JS_PAYMENTPROCESSOR);
		// The null default keeps an absent key distinct from an empty string, matching the
		// non-empty check in toJSONObject.
		mPublicPaymentKey = jobj.optString(JS_PUBLIC_PAYMENT_KEY, null);
		mExtras = DataHelper.optJsonArrayToStrings(jobj.optJSONArray(JS_EXTRAS));
		mMessage = jobj.optString(JS_MESSAGE);
		mEmail = jobj.optString(JS_EMAIL);
		mWebsite = jobj.optString(JS_WEBSITE);
		mAddress = jobj.optString(JS_ADDRESS);
		
		// share_enabled is written by toJSONObject; a record without it reads back as false.
		mShareAllowed = jobj.optBoolean(JS_SHARE_ENABLED);
		
	}

	/**
	 * Only the json column is parsed; the id, number and timestamp columns written by
	 * toContentValues are not read back, because the same values are inside the JSON. Returns null
	 * if the text is not valid JSON.
	 */
	public static Provider createFromCursor(Cursor c) {
		Provider o = null;
		try {
		    o  = new Provider();
		   				    		    
			String s = c.getString(c.getColumnIndex(DB_JSON));
			JSONObject jobj;
		   	jobj = new JSONObject( s );
		   	o.fromJSON(jobj);
		
		} catch (JSONException e) {
			e.printStackTrace();
			o = null;
		}
		return o;
		
	} 

	
	/**
	 * id, number and timestamp are duplicated as separate columns beside the full JSON text stored
	 * under json.
	 */
	public ContentValues toContentValues() {
		ContentValues cv	= new ContentValues();
		
		cv.put(DB_ID, mId);
		cv.put(DB_NUMBER, mNumber);
		
		JSONObject jobj	= toJSONObject();
	   	String s		= jobj.toString();
	   	cv.put(DB_JSON, s);
		cv.put(DB_TIMESTAMP, mTimestamp.getTime());
		
		return cv;
	}
	
	public boolean isIdValid() {
		return (mId != 0);
	}

	public boolean isNameValid() {
		return (mName.length() > 0);
	}

	public boolean isNumberValid() {
		return (mNumber.length() > 0);
	}

	public boolean isCountryValid() {
		// A country is valid only with exactly two characters: "SE" passes, while "" and "SWE"
		// fail.
		return (mCountry.length() == 2);
	}

	public boolean isCityValid() {
		return (mCity.length() > 0);
	}

	public boolean isLocationValid() {
		return (mLocation.isValid());
	}
	/**
	 * Parses a JSON string into the existing location. On bad JSON the location is left as it was
	 * and the error is printed.
	 */
	public void setLocation(String json) 
	{
		 try {
			mLocation.fromJSON( new JSONObject(json));

		} catch (JSONException e) {
	    	System.out.println( "JSONException: " + e.toString() );
		}
	}

	public String getCompactNumber() {
		// For example, "+1 (555) 010-2" becomes "15550102", and a number with no digits gives "".
		return mNumber.replaceAll("[^0-9]", "");	// Strip all non digit characters
	}
}
