package com.cyridor.geom;

/**
 * Axis aligned rectangle given by its min and max corners; edges count as inside.
 */
public class Rect
{
	public Point mMin;
	public Point mMax;

	public Rect() {
		mMin = new Point();
		mMax = new Point();
	}

	/**
	 * Keeps the given points, not copies, so changing them changes this rect.
	 */
	public Rect( Point min, Point max ) {
		mMin = min;
		mMax = max;
	}

	/**
	 * Sets the origin plus width and height.
	 */
	public void set( double x, double y, double width, double height ) {
		mMin.x = x;
		mMin.y = y;
		mMax.x = x+width;
		// A negative width or height puts min past max, and contains then always returns false.
		mMax.y = y+height;
	}

	public boolean contains( Point point ) {
		return point.x >= mMin.x && point.x <= mMax.x
				&& point.y >= mMin.y && point.y <= mMax.y;
	}

	public boolean intersects( Rect other ) {
		// Inclusive comparisons, so rects that only touch at an edge intersect.
		return other.mMin.x <= mMax.x && other.mMax.x >= mMin.x
				&& other.mMin.y <= mMax.y && other.mMax.y >= mMin.y;
	}
}
