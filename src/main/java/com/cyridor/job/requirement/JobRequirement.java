/*
 * The job-group layer of requirements. It adds an integer subtype that is written under "t" and
 * used to pick the concrete class when reading JSON.
 */
package com.cyridor.job.requirement;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JobRequirement extends Requirement
{
	static final public int TYPE_JOBFIELD = 1;

	final public int mType;
	
	public JobRequirement(int type)
	{
		super(Requirement.GROUP_JOB);
		mType = type;
	}
	
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();
		json.put(JS_TYPE, mType);
		return json;
	}
	
	static public JobRequirement createFromJSON(JSONObject json) throws JSONException
	{
		// getInt throws if "t" is missing. Only TYPE_JOBFIELD is recognised, and any other value
		// returns null.
		switch(json.getInt(JS_TYPE))
		{
		case TYPE_JOBFIELD:
			return new JobFieldRequirement(json);
		}
		return null;
	}
}
