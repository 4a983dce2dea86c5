/*
 * Answers bounds, point containment and area questions for a polygon held as a point array.
 * contains and getArea pair each index i with the previous index j, which starts at the last point
 * to close the polygon.
 */
package com.cyridor.geom;

/**
 * A closed polygon; the last point connects back to the first.
 */
public class Boundary
{
	public Point[] mPoints;

	public Boundary( Point[] points ) {
		mPoints = points;
	}

	public Rect getBounds() {
		// Starting at MAX_VALUE and -MAX_VALUE lets the first point set both corners; an empty
		// array leaves the box inverted.
		Rect bounds = new Rect(
				new Point(Double.MAX_VALUE, Double.MAX_VALUE),
				new Point(-Double.MAX_VALUE, -Double.MAX_VALUE));
		for( Point p : mPoints ) {
			bounds.mMin.x = Math.min(bounds.mMin.x, p.x);
			bounds.mMin.y = Math.min(bounds.mMin.y, p.y);
			bounds.mMax.x = Math.max(bounds.mMax.x, p.x);
			bounds.mMax.y = Math.max(bounds.mMax.y, p.y);
		}
		return bounds;
	}

	/**
	 * Even-odd ray casting test.
	 */
	public boolean contains( Point point ) {
		boolean inside = false;
		for( int i = 0, j = mPoints.length-1; i < mPoints.length; j = i++ ) {
			Point a = mPoints[i];
			Point b = mPoints[j];
			// Only edges that cross the point's y pass this test, and their end y values differ,
			// so the division below never divides by zero.
			if( (a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x-a.x)*(point.y-a.y)/(b.y-a.y)+a.x )
				inside = !inside;
		}
		return inside;
	}

	/**
	 * Area by the shoelace formula, always positive.
	 */
	public double getArea() {
		double area = 0;
		for( int i = 0, j = mPoints.length-1; i < mPoints.length; j = i++ )
			area += (mPoints[j].x+mPoints[i].x)*(mPoints[j].y-mPoints[i].y);
		return Math.abs(area/2.0);
	}
}
