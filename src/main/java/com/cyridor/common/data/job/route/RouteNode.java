/*
 * Route stop with a sequence, incoming and outgoing client lists, a location and event times;
 * Jackson uses keys ci, co and loc, and the constructor fills every object field.
 */
package com.cyridor.common.data.job.route;

import com.cyridor.common.data.geo.Location;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class RouteNode {
	public int seq;
	
	@JsonProperty("ci")
	public ArrayList<Integer> client_in;
	@JsonProperty("co")
	public ArrayList<Integer> client_out;
	
	@JsonProperty("loc")
	public Location location;
		
	public NodeEventTimes times;

	public RouteNode() {
		client_in = new ArrayList<Integer>();
		client_out = new ArrayList<Integer>();
		location = new Location();
		times = new NodeEventTimes();
	}
}
