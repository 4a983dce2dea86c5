/*
 * Holds an account record, either a business or a passenger according to mType, and maps it to and
 * from a JSON object keyed by the JS_ constants. Tags, extra tags and assignment data are kept as
 * JSON text and are parsed again only when toJSON or getTags needs them. Discounts and
 * requirements are converted through their own classes. The creation time is kept in milliseconds,
 * while the JSON carries seconds.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.job.requirement.Requirement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAccount
{
	public static final String JS_ID="id";
	public static final String JS_TYPE="t";
	public static final String JS_COMPANYID="cid";
	public static final String JS_NAME="name";
	public static final String JS_CNAME="cname";
	public static final String JS_FNAME="fname";
	public static final String JS_LNAME="lname";
	public static final String JS_PHONE="phone";
	public static final String JS_PARENT_ID="parent_id";
	public static final String JS_TARIFF_GROUP="tariff_group";
	public static final String JS_TARIFF_GROUP_TYPE="tariff_group_type";
	public static final String JS_PRIO="prio";
	public static final String JS_TAGS="tags";
	public static final String JS_ETAGS="etags";
	public static final String JS_ASSIGN="assign";
	public static final String JS_PAYWHEN="payw";
	public static final String JS_COSTCODE="cost_code";
	public static final String JS_FLAGS="flags";
	public static final String JS_DISCOUNTS="discounts";
	public static final String JS_CREATED="cts";
	public static final String JS_NOTIFIES="notifies";
	public static final String JS_REQUIREMENTS="reqs";
	public static final String JS_TIMESTAMP="ts";
	
	/**
	 * Bit mask over mFlags: an account is active when (mFlags & FLAG_ACTIVE) != 0, so flags 3 is
	 * active and flags 2 is not.
	 */
	public static final int FLAG_ACTIVE=0x01;
	
	public static final int TYPE_BUSINESS=0;
	public static final int TYPE_PASSENGER=1;
	
	public static final int PAYWHEN_INCAR=0;
	public static final int PAYWHEN_BILLED=10;
	public static final int PAYWHEN_CARDPAY=20;
	public static final int PAYWHEN_INVALID=-1;
	
	public static final int TARIFF_GROUP_TYPE_NONE=0;
	public static final int TARIFF_GROUP_TYPE_PARENT=1;
	public static final int TARIFF_GROUP_TYPE_CUSTOM=2;
	
	public int mId=0;
	public int mType=TYPE_BUSINESS;
	public int mCompanyId=0;
	public String mName="";
	public String mCName="";
	public String mFirstName="";
	public String mLastName="";
	public String mPhone="";
	/**
	 * The default "{}" lets getTags and toJSON parse an empty object when no tags were loaded.
	 */
	public String mTags="{}";
	public String mExtraTags=null;
	public String mAssign=null;
	public int mFlags=0;
	public int mPayWhen=PAYWHEN_INCAR;
	public String mCostCode="";
	public Discounts mDiscounts=null;
	public long mCreated=0;
	public int mParentId=0;
	public int mTariffGroupType=TARIFF_GROUP_TYPE_NONE;
	public int mTariffGroup=0;
	public int mPrio=0;
	public String mNotifies;
	public ArrayList<Requirement> mReqs;
	
	public BaseAccount()
	{
	}
	
	public BaseAccount(JSONObject aJO) throws JSONException
	{
		fromJSON(aJO);
	}
	
	/**
	 * Final, so the constructor's call cannot reach an override in a subclass. Only id and cid are
	 * required. Every other key falls back to a default, such as 0 for type (TYPE_BUSINESS),
	 * pay-when (PAYWHEN_INCAR) and tariff group type (TARIFF_GROUP_TYPE_NONE).
	 */
	public final void fromJSON(JSONObject aJSA) throws JSONException
	{
		mId = aJSA.getInt(JS_ID);
		mCompanyId = aJSA.getInt(JS_COMPANYID);
		mType = aJSA.optInt(JS_TYPE);
		mName = aJSA.optString(JS_NAME);
		mCName = aJSA.optString(JS_CNAME, "");
		mFirstName = aJSA.optString(JS_FNAME, "");
		mLastName = aJSA.optString(JS_LNAME, "");
		mPhone = aJSA.optString(JS_PHONE, "");
		mParentId = aJSA.optInt(JS_PARENT_ID, 0);
		mPayWhen = aJSA.optInt(JS_PAYWHEN, 0);
		mCostCode = aJSA.optString(JS_COSTCODE, "");
		// The JSON gives seconds, so 1,700,000,000 becomes 1,700,000,000,000, and optLong keeps
		// the product in long range.
		mCreated = aJSA.optLong(JS_CREATED)*1000;
		mPrio=aJSA.optInt(JS_PRIO,0);
		mTariffGroupType=aJSA.optInt(JS_TARIFF_GROUP_TYPE);
		mTariffGroup=aJSA.optInt(JS_TARIFF_GROUP);
		mNotifies=aJSA.optString(JS_NOTIFIES);
		mFlags=aJSA.optInt(JS_FLAGS);
		{
			JSONObject vJSO= aJSA.optJSONObject(JS_TAGS);
			// Tags, extra tags and assign are only replaced when the key holds a JSON object.
			// Otherwise the current text stays, which is "{}" or null on a new account.
			if (vJSO!=null)
			{
				mTags=vJSO.toString();
			}
		}
		{
			JSONObject vJSO= aJSA.optJSONObject(JS_ETAGS);
			if (vJSO!=null)
			{
				mExtraTags=vJSO.toString();
			}
		}
		{
			JSONObject vJSO= aJSA.optJSONObject(JS_ASSIGN);
			if (vJSO!=null)
			{
				mAssign=vJSO.toString();
			}
		}
		{
			JSONObject vJSO=aJSA.optJSONObject(JS_DISCOUNTS);
			if (vJSO!=null)
			{
				mDiscounts=new Discounts(vJSO);
				// A discounts object with no discount is dropped to null, so toJSON then writes no
				// discounts key.
				if (!mDiscounts.hasDiscount()) mDiscounts=null;
			}
		}
		{
			JSONArray vJSA=aJSA.optJSONArray(JS_REQUIREMENTS);
			mReqs=Requirement.listFromJSON(vJSA);
		}
	}
	
	public JSONObject toJSON() throws JSONException
	{
		JSONObject vJSO = new JSONObject();
		vJSO.put(JS_ID, mId);
		vJSO.put(JS_TYPE, mType);
		vJSO.put(JS_COMPANYID, mCompanyId);
		vJSO.put(JS_NAME, mName);
		vJSO.put(JS_CNAME, mCName);
		vJSO.put(JS_FNAME, mFirstName);
		vJSO.put(JS_LNAME, mLastName);
		vJSO.put(JS_PHONE, mPhone);
		vJSO.put(JS_PARENT_ID, mParentId);
		vJSO.put(JS_FLAGS, mFlags);
		vJSO.put(JS_PAYWHEN, mPayWhen);
		vJSO.put(JS_COSTCODE, mCostCode);
		// The division truncates to whole seconds, so 1,700,000,000,999 is written as
		// 1,700,000,000.
		vJSO.put(JS_CREATED, mCreated/1000);
		vJSO.put(JS_TARIFF_GROUP_TYPE, mTariffGroupType);
		vJSO.put(JS_TARIFF_GROUP, mTariffGroup);
		vJSO.put(JS_PRIO, mPrio);
		vJSO.put(JS_NOTIFIES, mNotifies);
		{
			JSONObject vJSOT;
			try
			{
				// Tag text that does not parse is replaced by an empty object so serialization
				// goes on. Extra tags and assign below have no such guard and throw JSONException
				// on bad text.
				vJSOT=new JSONObject(mTags);
			} catch (Throwable aT) {
				vJSOT=new JSONObject();
			}
			vJSO.put(JS_TAGS,vJSOT);
		}
		if (mExtraTags!=null)
		{
			vJSO.put(JS_ETAGS, new JSONObject(mExtraTags));
		}
		if (mAssign!=null)
		{
			vJSO.put(JS_ASSIGN, new JSONObject(mAssign));
		}
		if (mDiscounts!=null)
		{
			vJSO.put(JS_DISCOUNTS,mDiscounts.toJSON());
		}
		// putOpt skips the key when the requirement list converts to null.
		vJSO.putOpt(JS_REQUIREMENTS, Requirement.listToJson(mReqs));
		return vJSO;
	}
	
	public JSONObject getTags() throws JSONException
	{
		// Throws JSONException when mTags is not valid JSON object text.
		JSONObject vJSO=new JSONObject(mTags);
		return vJSO;
	}

	public enum SignatureMode
	{
		inherit,
		on,
		off
	}
	
}
