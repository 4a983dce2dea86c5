/*
 * The root of the requirement hierarchy. It stores the group, writes it under "g", and dispatches
 * JSON to the matching group's factory. It also converts whole lists to and from JSON arrays.
 * Subclasses extend toJSON by calling super first, so every object carries the group key before
 * its own keys.
 */
package com.cyridor.job.requirement;

import com.cyridor.devicetracker.datatypes.JSONAble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requirement implements JSONAble
{
	static public final int GROUP_JOB = 1;
	static public final int GROUP_VEHICLE = 2;
	static public final int GROUP_DRIVER = 3;
	
	static public String JS_GROUP = "g";
	static public String JS_TYPE = "t";
	
	final public int mGroup;
	
	
	public Requirement(int group)
	{
		mGroup = group;
	}
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException
	{
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put(JS_GROUP, mGroup);
		return json;
	}

	
	static public Requirement createFromJSON(JSONObject json) throws JSONException
	{
		// Throws if "g" is missing. Only GROUP_JOB is dispatched, so vehicle and driver groups
		// return null.
		switch(json.getInt(JS_GROUP))
		{
		case GROUP_JOB:
			return JobRequirement.createFromJSON(json);
		}
		return null;
	}
	
	static public ArrayList<Requirement> listFromJSON(JSONArray json)
	{
		// A null array gives null. Elements that throw while parsing, or that the factory returns
		// as null, are skipped silently.
		if(json == null)
			return null;
		
		ArrayList<Requirement> s = new ArrayList<Requirement>();
		for(int i = 0; i < json.length(); i++)
		{
			Requirement f;
			try
			{
				f = createFromJSON(json.getJSONObject(i));
				if(f != null)
					s.add(f);
			}
			catch(JSONException e)
			{
				
			}
		}
		// An empty result becomes null, matching what listToJson returns for an empty list.
		return !s.isEmpty() ? s : null;
	}
	
	static public JSONArray listToJson(ArrayList<Requirement> l)
	{
		// A null or empty list gives null instead of an empty array. Any element whose toJSON
		// throws is left out.
		if(l == null || l.isEmpty())
			return null;
		
		JSONArray ja = new JSONArray();
		for(Requirement f : l)
		{
			try
			{
				ja.put(f.toJSON());
			}
			catch(JSONException e)
			{
				
			}
		}
		return ja;
	}

}
