/*
 * Work shift record: ids, a start/end time window, driving and job counters, and a free-form extra
 * field kept as a JSON string.
 */
package com.cyridor.common.data.workshift;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonRawValue;

public class WorkShiftInfo{
	public int							id						= 0;
	public int							user_id					= 0;
	public int							company_id				= 0;
	public int							vehicle_id				= 0;
	public int							session_id				= 0;
	public TimeWindow					time					= new TimeWindow();
	public Stats						stats					= new Stats();
	public String						extra					= "{}";

	@JsonProperty("extra")
	@JsonRawValue
	public String getExtra(){
		if( this.extra == null ){
			return null;
		}
		return this.extra;
	}

	/**
	 * Takes any JSON node and keeps its text, so the raw form survives a round trip. Passing null
	 * sets extra to null.
	 */
	@JsonProperty("extra")
	public void setExtra(JsonNode jn){
		this.extra = jn != null ? jn.toString() : null;
	}

	public static class TimeWindow{
		public int						start					= 0;
		public int						end						= 0;
	}

	public static class Stats{
		public Driving					driving					= new Driving();
		public Jobs						jobs					= new Jobs();
	}

	public static class Jobs{
		public int						accept;
		public int						decline;
		public int						no_show;
	}

	public static class Driving{
		public int						distance;
		public int						wait_time;
	}
}
