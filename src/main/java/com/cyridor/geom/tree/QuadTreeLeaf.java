/*
 * Holds one quad tree entry: an integer index paired with the boundary shape it covers.
 */
package com.cyridor.geom.tree;

import com.cyridor.geom.Boundary;

public class QuadTreeLeaf
{
	public Boundary mShape;
	public int mIndex;
	
	public QuadTreeLeaf() {
	}
	
	public QuadTreeLeaf(int index, Boundary shape ) {
		mIndex = index;
		mShape = shape;
	}
}
