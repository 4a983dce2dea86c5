/*
 * Named schedule built from an ordered stack of entries; contains folds each matching entry's
 * action into one include or exclude decision, and getSpan asks the entries in order for the next
 * time boundary.
 */
package com.cyridor.common.data.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonProperty;

public class ScheduleBase
{
	@JsonProperty("name")
	public String mName = "";
	@JsonProperty("id")
	public int mId = 0;
	@JsonProperty("stack")
	public ArrayList<ScheduleEntry> mStack;
	
	public ScheduleBase()
	{
		mStack = new ArrayList<ScheduleEntry>();
	}

	public boolean contains(Calendar candidate)
	{
		/* empty list indicates infinite service */
		int action;

		// An empty stack includes every time; otherwise a time is excluded until some entry
		// includes it.
		if (mStack.isEmpty())
			action = ScheduleEntry.ACTION_INCLUDE;
		else
			action = ScheduleEntry.ACTION_EXCLUDE;
		
		for (int iSource = 0;iSource < mStack.size(); iSource++)
		{
			ScheduleEntry source = mStack.get(iSource);
			if (source.contains(candidate))
			{
				// Later matches override earlier ones, so order matters: a weekday include
				// followed by a holiday exclude rejects a holiday Monday.
				action = source.getAction();
				// finalhandler is complete overwrite of decision
				if (source.mFlags == ScheduleEntry.FLAG_FINALHANDLER)
					break;
			}
		}
		return action == ScheduleEntry.ACTION_INCLUDE;
	}

	public boolean getSpan(Calendar beyond, Calendar candidate, AtomicLong best) {
		for (int iSource = 0;iSource < mStack.size(); iSource++)
		{
			ScheduleEntry source = mStack.get(iSource);
			// Stops at the first entry returning true; entries before it may already have lowered
			// best.
			if (source.getSpan(beyond, candidate, best))
				return true;
		}
		return false;
	}

}
