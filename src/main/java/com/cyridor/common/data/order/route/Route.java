/*
 * Order route as node and leg lists plus distance and duration meta, all created by the
 * constructor.
 */
package com.cyridor.common.data.order.route;

import java.util.ArrayList;

public class Route {
	public ArrayList<RouteNode> nodes;
	public ArrayList<RouteLeg> legs;
	
	public RouteLeg.Meta meta;
	
	public Route() {
		nodes = new ArrayList<RouteNode>();
		legs = new ArrayList<RouteLeg>();
		meta = new RouteLeg.Meta();
	}
	
}
