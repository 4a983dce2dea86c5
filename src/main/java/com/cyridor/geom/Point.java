package com.cyridor.geom;

/**
 * A plain 2D point; the zone tree uses x for longitude and y for latitude.
 */
public class Point
{
	public double x;
	public double y;

	/**
	 * Both coordinates default to 0, which Rect's empty constructor relies on.
	 */
	public Point() {
	}

	public Point( double x, double y ) {
		this.x = x;
		this.y = y;
	}
}
