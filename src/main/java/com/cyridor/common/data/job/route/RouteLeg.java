/*
 * Route leg data for Jackson: distance and duration use short JSON keys, and the constructor
 * leaves destination, text and point list non-null.
 */
package com.cyridor.common.data.job.route;

import com.cyridor.devicetracker.datatypes.Coords;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class RouteLeg {
	@JsonProperty("dist")
	public int distance;	
	@JsonProperty("edur")
	public int duration;	
	
	public Coords to;
	public String to_text;
	public ArrayList<Integer> pts;

	public RouteLeg() {
		to = new Coords();
		to_text = "";
		pts = new ArrayList<Integer>();
	}
}
