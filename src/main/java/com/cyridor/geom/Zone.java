package com.cyridor.geom;

/**
 * A zone with its outline; a parent id of 0 means the zone has no parent.
 */
public class Zone
{
	/**
	 * Other zones name this one as parent by this value, so an id of 0 cannot be a parent.
	 */
	public int mId;
	public int mParentId;
	public Boundary mBoundary;

	public Zone( int id, int parentId, Boundary boundary ) {
		mId = id;
		mParentId = parentId;
		mBoundary = boundary;
	}
}
