/*
 * Route stop with a sequence, polymorphic actions, a location, times and free-form string info.
 */
package com.cyridor.common.data.order.route;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.action.RouteNodeAction;
import com.cyridor.common.data.order.status.OrderStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteNode {
	public int seq;
	
	public ArrayList<RouteNodeAction> actions;
	
	public Location location;
	
	public OrderStatus.Times times;
	
	public HashMap<String, String> info;
	
	
	public RouteNode() {
		actions = new ArrayList<RouteNodeAction>();
		location = new Location();
		// times starts null, unlike the other fields, so code reading it must handle its absence.
		times = null;
		info = new HashMap<String, String>();
	}
}
