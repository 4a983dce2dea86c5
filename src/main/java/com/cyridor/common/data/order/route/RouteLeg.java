/*
 * Leg between two nodes named by from_seq and to_seq, with a point list and distance and duration
 * meta.
 */
package com.cyridor.common.data.order.route;

import java.util.ArrayList;

public class RouteLeg {
	
	public static class Meta {
		public int dist;
		public int est_dur;
	}
			
	public int from_seq;
	public int to_seq;
	
	public ArrayList<Integer> pts;
	
	public Meta meta;
	
	public RouteLeg() {
		pts = new ArrayList<Integer>();
		meta = new Meta();
	}
}
