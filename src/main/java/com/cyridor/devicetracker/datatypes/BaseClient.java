/*
 * Holds a client's name, contact details and verification states, and converts them to and from a
 * JSON object under the JS_ keys. fromJSON reads into an existing object, and toJSONObject writes
 * the same keys back, with each verification state stored as its number. The two name helpers
 * format the first and last name for display.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class BaseClient
{

	public long mId = 0;
	public int mCompanyId = 0;
	
	public String mFirstName = "";
	public String mLastName = "";
	public String mEmail = "";
	public String mPhoneNumber = "";
	public String mCountry = "";
	public String mFbId = "";
	
	public VerificationStatus mPhoneStatus = VerificationStatus.unverified;
	public VerificationStatus mEmailStatus = VerificationStatus.unverified;
	
	public int mLicense=0;
	
	public int mSalt=0;
	
	public int mEntityId=-1;
	
	public static final String JS_ID="id";
	public static final String JS_COMPANY_ID="company_id";
	public static final String JS_FIRSTNAME="first_name";
	public static final String JS_LASTNAME="last_name";
	public static final String JS_EMAIL="email";
	public static final String JS_PHONENUMBER="phone";
	public static final String JS_COUNTRY="country";
	public static final String JS_PHONE_STATUS="phone_status";
	public static final String JS_EMAIL_STATUS="email_status";
	public static final String JS_PASSWORD="pwd";
	
	/**
	 * With first name "Sam" and last name "Lee" this gives "Sam L.", and an empty last name gives
	 * just "Sam".
	 */
	public String getShortName()
	{
		return mFirstName + (mLastName.length() > 0 ? (" " + mLastName.charAt(0) + ".") : "");
	}
	
	/**
	 * Gives "Lee, Sam", or just "Sam" when the last name is empty.
	 */
	public String getFullName()
	{
		return (mLastName.length() > 0 ? (mLastName + ", ") : "") + mFirstName;
	}
	
	public void fromJSON(JSONObject aJSO) throws JSONException
	{
		// A null object leaves every field unchanged. Id and company id default to 0, while email,
		// names, phone and country are required and throw JSONException when missing.
		if (aJSO != null)
		{
			mId = aJSO.optLong(JS_ID,0);
			mCompanyId = aJSO.optInt(JS_COMPANY_ID,0);
			mEmail = aJSO.getString(JS_EMAIL);
			mFirstName = aJSO.getString(JS_FIRSTNAME);
			mLastName = aJSO.getString(JS_LASTNAME);
			mPhoneNumber = aJSO.getString(JS_PHONENUMBER);
			mCountry = aJSO.getString(JS_COUNTRY);
			// A missing status reads as 0, which maps to unverified.
			mPhoneStatus=VerificationStatus.fromInt(aJSO.optInt(JS_PHONE_STATUS));
			mEmailStatus=VerificationStatus.fromInt(aJSO.optInt(JS_EMAIL_STATUS));
		}
	}
	
	public JSONObject toJSONObject()
	{
		JSONObject vJSO=new JSONObject();
		// A JSONException is logged and the object built so far is still returned, so callers
		// never see the exception.
		try {
			vJSO.put(JS_ID,mId);
			vJSO.put(JS_COMPANY_ID,mCompanyId);
			vJSO.put(JS_FIRSTNAME, mFirstName);
			vJSO.put(JS_LASTNAME, mLastName);
			vJSO.put(JS_PHONENUMBER, mPhoneNumber);
			vJSO.put(JS_EMAIL, mEmail);
			vJSO.put(JS_COUNTRY,mCountry);
			vJSO.put(JS_PHONE_STATUS, mPhoneStatus.num);
			vJSO.put(JS_EMAIL_STATUS, mEmailStatus.num);
		} catch (JSONException aJE)
		{
			(LoggerFactory.getLogger(this.getClass())).error("JSONException: "+aJE.toString());
		}
		
		return vJSO;
	}

	public enum VerificationStatus
	{
		unverified(0),
		pending(1),
		verified(2);
		
		/**
		 * Built once from values() so that fromInt can look a status up by its number.
		 */
		static HashMap<Integer,VerificationStatus> map=new HashMap<Integer,VerificationStatus>();
		static
		{
			for (VerificationStatus vVS:values())
			{
				map.put(vVS.num, vVS);
			}
		}
		
		public final int num;
		
		VerificationStatus(int aNum)
		{
			num=aNum;
		}
		
		// unknown values fall back to unverified
		public static VerificationStatus fromInt(int aNum)
		{
			VerificationStatus vVS=map.get(aNum);
			return (vVS!=null)?vVS:unverified;
		}
	}
	

}
