/*
 * Spatial index that stores boundary entries in a recursive four-way split of a rectangle. addLeaf
 * places an entry in every bottom node that its bounding box overlaps. A node splits into
 * quadrants once it holds more than MAX_LEAVES entries and is below MAX_LEVEL. getLeaves walks
 * only the nodes whose bounds contain a point, then tests each stored shape against it. A node is
 * either internal, with children set and leaves null, or a bottom node with children null.
 */
package com.cyridor.geom.tree;

import com.cyridor.geom.Point;
import com.cyridor.geom.Rect;

import java.util.Vector;

public class QuadTreeNode 
{
	QuadTreeNode[] children = null;
	Vector<QuadTreeLeaf> leaves = null;
	public Rect bounds;
	public int level;

	public final static int MAX_LEVEL = 10, MAX_LEAVES = 10;

	public QuadTreeNode( int level, Rect bounds ) {
		this.level = level;
		this.bounds = bounds;
	}
	
	private void createChildren() 
	{
		final Point minBound = bounds.mMin;
		
		final double widthFull = bounds.mMax.x-bounds.mMin.x;
		final double heightFull = bounds.mMax.y-bounds.mMin.y;
		
		final double width2 = widthFull/2.0;
		final double height2 = heightFull/2.0;
		
		// The second halves take the remainder rather than the half again, so the two parts of
		// each side add up to the full extent.
		final double width1 = widthFull-width2;
		final double height1 = heightFull-height2;
		
		final Rect[] childBounds = new Rect[] {
			new Rect(), new Rect(), new Rect(), new Rect()
		};
		
		childBounds[0].set(minBound.x,minBound.y, width2, height2);
		childBounds[1].set(minBound.x+width2, minBound.y, width1, height2);
		childBounds[2].set(minBound.x, minBound.y+height2, width2, height1);
		childBounds[3].set(minBound.x+width2, minBound.y+height2, width1, height1);
		
		children = new QuadTreeNode[] {
			new QuadTreeNode(level+1,childBounds[0]),
			new QuadTreeNode(level+1,childBounds[1]),
			new QuadTreeNode(level+1,childBounds[2]),
			new QuadTreeNode(level+1,childBounds[3])
		};
	}
	
	public void getLeaves( final Point point, Vector<QuadTreeLeaf> result ) 
	{
		
		if( bounds.contains(point)) 
		{
			
			if( children != null )
				for( int i = 0; i < 4; i++ )
					children[i].getLeaves(point,result);
			else
			{
				if( leaves != null )
				{
					for( int i = 0; i < leaves.size(); i++ ) 
						if( leaves.get(i).mShape.contains(point))
							result.add(leaves.get(i));
				}
			}
		}
	}
	
	public void removeLeaf( long index ) {
		if( bounds.intersects(bounds)) {
			if(children != null )
			{
				for( int i = 0; i < 4; i++ ) {
					children[i].removeLeaf(index);
				}
			}
			else {
				if( leaves != null )
				{
					for( int i = 0; i < leaves.size(); i++ ) {
						if( leaves.get(i).mIndex == index )
						{
							leaves.remove(i);
							// Step back after removing so the element shifted into slot i is
							// checked too; without this, the second of two adjacent matches would
							// be skipped.
							--i;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns how many bottom nodes stored the leaf, or 0 if its bounding box misses this node; an
	 * entry straddling quadrant borders is counted once for each node holding it.
	 */
	public int addLeaf( QuadTreeLeaf leaf ) {
	
			if( bounds.intersects(leaf.mShape.getBounds())) 
			{
			
				if( children != null )
				{
					int added = 0;
					for( int i = 0; i < 4; i++ )
						added += children[i].addLeaf(leaf);
					return added;
				}
				else {
					if( leaves == null )
						leaves = new Vector<QuadTreeLeaf>();
					leaves.add(leaf);
					// For example, the eleventh entry added at level 3 triggers a split, while
					// nodes at level 10 keep growing without limit.
					if( leaves.size() > MAX_LEAVES && level < MAX_LEVEL ) 
					{
						// too many leaves: split this node and push its leaves down into the children
						final int size = leaves.size();
						createChildren();
						int added = 0;
						for( int j = 0; j < 4; j++ )
							for( int i = 0; i < leaves.size(); i++ )
								added += children[j].addLeaf(leaves.get(i));
						leaves.clear();
						leaves = null;
						return added;
					}
					else
						return 1;
				}
		}
		else
			return 0;
	}
	
	public void clear() 
	{
		if( children != null )
		{
			for( int i = 0; i < 4; i++ )
			{
				children[i].clear();
				children[i] = null;
			}
			children = null;
		}
		else if( leaves != null ) {
			leaves.clear();
			leaves = null;
		}
	}
}
