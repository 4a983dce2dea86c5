/*
 * Abstract base for one rule in a schedule stack: an include or exclude action applied when
 * contains matches a time, plus flags. Jackson picks the concrete subclass from the type property,
 * where name 1 maps to WeeklyEntry and 2 to DatesEntry, matching TYPE_WEEKLY and TYPE_DATES.
 */
package com.cyridor.common.data.schedule;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonSubTypes({
	    @JsonSubTypes.Type(value = WeeklyEntry.class, name = "1"),
	    @JsonSubTypes.Type(value = DatesEntry.class, name = "2")
	})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,property="type")
public abstract class ScheduleEntry
{
	public static final int TYPE_INVALID 	= 0;
	public static final int TYPE_WEEKLY 	= 1;
	public static final int TYPE_DATES 		= 2;
	
	public static final String JS_TYPE 		= "type";
	public static final String JS_ACTION	= "act";
	public static final String JS_FLAGS		= "flg";

	public static final int ACTION_INCLUDE = 0;
	public static final int ACTION_EXCLUDE = 1;
	
	public static final int FLAG_FINALHANDLER = 1;

	// Serialized under act; getAction is ignored by Jackson so the value is not written twice.
	@JsonProperty(JS_ACTION)
	int mAction;

	@JsonProperty(JS_FLAGS)
	int mFlags;
	
	// Set by the subclass constructor and not serialized; the type property comes from the subtype
	// name instead.
	@JsonIgnore
	final int mType;

	protected ScheduleEntry(int type)
	{
		// Defaults to include with no flags, so JSON lacking act or flg keeps these values.
		mAction = ACTION_INCLUDE;
		mFlags = 0;
		mType = type;
	}
	
	@JsonIgnore
	public int getAction()
	{
		return mAction;
	}
	
	public abstract boolean contains(Calendar candidate);
	public abstract boolean getSpan(Calendar beyond, Calendar candidate, AtomicLong best);
}
