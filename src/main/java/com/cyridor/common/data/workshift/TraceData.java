/*
 * Trace of a work shift as a list of segments, each carrying route strings and vehicle-state data.
 * Zone-state data stays null unless it is set.
 */
package com.cyridor.common.data.workshift;

import java.util.ArrayList;

public class TraceData{
	public ArrayList<Segment>			segments	= new ArrayList<Segment>();

	public static class Segment{
		public RouteSegment				route		= new RouteSegment();
		public VehicleStateSegment		vstates		= new VehicleStateSegment();
		public ZoneStateSegment			zstates		= null;
	}

	public static class RouteSegment{
		public String					pts			= "";
		public String					tdlt		= "";
	}

	public static class VehicleStateSegment{
		public String					data;
	}

	public static class ZoneStateSegment{
		public String					data;
	}
}
