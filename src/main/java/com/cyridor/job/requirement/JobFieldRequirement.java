/*
 * A job requirement on a single field: it holds the field name, an optional node name, an optional
 * flag and a set of permitted strings. It converts to and from a compact JSON object with
 * one-letter keys. Its keys are added on top of the group key written by Requirement and the type
 * key written by JobRequirement.
 */
package com.cyridor.job.requirement;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFieldRequirement extends JobRequirement
{
	static public String JS_FIELD = "f";
	static public String JS_NODE = "n";
	static public String JS_OPTIONAL = "o";
	static public String JS_PERMITTED = "p";

	public String mField;
	
	public String mNode;
	
	public boolean mOptional;
	
	public HashSet<String> mPermitted = new HashSet<String>();
	
	JobFieldRequirement(JSONObject json) throws JSONException
	{
		// The type is fixed before fromJSON runs, so an object built here always reports
		// TYPE_JOBFIELD, whatever the JSON holds.
		super(TYPE_JOBFIELD);
		
		fromJSON(json);
	}
	
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException
	{
		// The field key is required: getString throws JSONException if it is missing. The node
		// defaults to null, and any nonzero integer under "o" means optional.
		mField = json.getString(JS_FIELD);
		mNode = json.optString(JS_NODE, null);
		mOptional = json.optInt(JS_OPTIONAL, 0) != 0;
		JSONArray permitted = json.optJSONArray(JS_PERMITTED);
		if(permitted != null)
		{
			for(int i = 0; i < permitted.length(); i++)
			{
				// Entries are trimmed and blank ones are dropped. The set removes duplicates, and
				// entries are added to whatever mPermitted already holds.
				String s = permitted.optString(i, "").trim();
				if(!s.isEmpty())
					mPermitted.add(s);
			}
		}
	}
	
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();
		json.put(JS_FIELD, mField);
		// putOpt skips a null node, and "o" and "p" are written only when set or non-empty. The
		// output therefore matches fromJSON's defaults, and a reader sees missing keys as null,
		// false and empty.
		json.putOpt(JS_NODE, mNode);
		if(mOptional)
			json.put(JS_OPTIONAL, 1);
		if(!mPermitted.isEmpty())
		{
			JSONArray j = new JSONArray();
			for(String s : mPermitted)
				j.put(s);
			json.put(JS_PERMITTED, j);
		}
		
		return json;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
		    return false;
		final JobFieldRequirement other = (JobFieldRequirement) obj;
		// Equality compares group, type, node and field only; mOptional and mPermitted do not take
		// part.
		if(this.mGroup != other.mGroup)
			return false;
		if(this.mType != other.mType)
			return false;
		if(this.mNode == null)
		{
			if(other.mNode != null)
				return false;
		}
		else if(!this.mNode.equals(other.mNode))
			return false;
		if(this.mField == null)
		{
			if(other.mField != null)
				return false;
		}
		else if(!this.mField.equals(other.mField))
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int hash;
		
		// Java uses only the low five bits of a shift distance for an int.
		hash = mType << (mGroup + 24);
		
		hash = hash << (((mField != null) ? (16 + mField.hashCode()) : 16) + ((mNode != null) ? mNode.hashCode() : 0));

		return hash;
	}
}
