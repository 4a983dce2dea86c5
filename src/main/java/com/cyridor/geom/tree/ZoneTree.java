/*
 * Looks up zones by position. Each zone is kept in an id map and also as a quad tree entry tagged
 * with its id, so tree hits are resolved back to Zone objects through the map. addZone and clear
 * keep the two in step.
 */
package com.cyridor.geom.tree;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geom.Point;
import com.cyridor.geom.Rect;
import com.cyridor.geom.Zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class ZoneTree {
	
	QuadTreeNode mRoot;
	HashMap<Integer,Zone> mZoneMap;

	public ZoneTree() {
		// The root spans x from -200 to 200 and y from -90 to 90; callers pass longitude as x and
		// latitude as y.
		mRoot = new QuadTreeNode(0, new Rect(
				new Point(-200.0, -90.0),
				new Point(200.0, 90.0)));
		mZoneMap = new HashMap<Integer, Zone>();
	}
	
	public void addZone( Zone zone ) 
	{
		// A repeated id is ignored, keeping the first zone and its tree entry.
		if( !mZoneMap.containsKey(zone.mId ))
		{
			mZoneMap.put(zone.mId, zone);
			mRoot.addLeaf(new QuadTreeLeaf(zone.mId,zone.mBoundary));
		}
	}
	
	public Zone getZone( FixCoords coords )
	{
		Zone result = null;
		Vector<QuadTreeLeaf> leaves = new Vector<QuadTreeLeaf>();
		// Divides the stored coordinates by FixCoords.CONVERSION_FACTOR to reach the tree's units,
		// unlike getZones, which passes Coords values unchanged.
		mRoot.getLeaves(new Point(coords.mLon/FixCoords.CONVERSION_FACTOR,coords.mLat/FixCoords.CONVERSION_FACTOR), leaves	);
		if( !leaves.isEmpty() )
		{
			// pick the smallest zone containing the point
			result = mZoneMap.get(leaves.get(0).mIndex);
			for( int i = 1; i < leaves.size(); i++ ) {
				Zone other = mZoneMap.get(leaves.get(i).mIndex);
				if( other != null && 
						(other.mBoundary.getArea() < result.mBoundary.getArea() ))
					result = other;
			}
		}
		return result;
	}

	public Zone getMainZone( FixCoords coords )
	{
		Zone result = getZone( coords );
		if( result != null && 
				result.mParentId != 0 ) {
			Zone parent = mZoneMap.get(result.mParentId);
			if( parent != null )
				result = parent;
		}
		return result;
	}

	public int getZones( Coords coords, ArrayList<Integer> zones ) 
	{
		Vector<QuadTreeLeaf> leaves = new Vector<QuadTreeLeaf>();
		mRoot.getLeaves(new Point(coords.lon,coords.lat), leaves	);
		for( int i = 0; i < leaves.size(); i++ )
		{
			zones.add(leaves.get(i).mIndex);
		}
		// The count includes entries already in the caller's list, so it is not the number of hits
		// when the list was non-empty.
		return zones.size();
	}
	
	public Zone getZone( int zoneId ) {
		return mZoneMap.get(zoneId);
	}
	
	public Collection<Zone> getAllZones() {
		ArrayList<Zone> list = new ArrayList<Zone>();
		for( Zone z : mZoneMap.values() )
			list.add(z);
		return list;
	}
	
	public void clear()
	{
		mZoneMap.clear();
		mRoot.clear();
	}
}
