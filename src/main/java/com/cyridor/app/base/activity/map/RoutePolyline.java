/*
 * Describes a route line as plain state: an ordered list of Coords, a stroke width, a color, and
 * optional start and finish points, all read and written through getters and setters.
 */
package com.cyridor.app.base.activity.map;

import com.cyridor.devicetracker.datatypes.Coords;

import java.util.ArrayList;

public class RoutePolyline {
	private ArrayList<Coords> points;
	private float width;
	private int color;
	private Coords start;
	private Coords finish;
	
	public RoutePolyline(int color) {
		this.color = color;
		// The width is 10 until setWidth changes it.
		width = 10;
		points = new ArrayList<Coords>();
		clearPath();
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public void clearPath() {
		points.clear();
	}

	/**
	 * This returns the live list, so changes a caller makes to it change this polyline's points.
	 */
	public ArrayList<Coords> getPoints() {
		return points;
	}

	/**
	 * The caller's list itself is kept, so a later clearPath empties that same list.
	 */
	public void setPoints(ArrayList<Coords> points) {
		this.points = points;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public Coords getStart() {
		return start;
	}

	public void setStart(Coords start) {
		this.start = start;
	}

	public Coords getFinish() {
		return finish;
	}

	public void setFinish(Coords finish) {
		this.finish = finish;
	}

	
}
