package com.cyridor.geom.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geom.Boundary;
import com.cyridor.geom.Point;
import com.cyridor.geom.Zone;

import java.util.ArrayList;

import org.junit.Test;

public class ZoneTreeTest {

	// square outline; x is longitude, y latitude
	static Zone square(int id, int parent, double lon, double lat, double size) {
		// Corners run counter-clockwise from the south-west one.
		return new Zone(id, parent, new Boundary(new Point[] {new Point(lon, lat), new Point(lon + size, lat),
				new Point(lon + size, lat + size), new Point(lon, lat + size)}));
	}

	static FixCoords at(double lon, double lat) {
		// This constructor takes degrees; the int constructor takes millionths.
		return new FixCoords(lon, lat);
	}

	@Test
	public void findsSmallestZoneAndItsMainZone() {
		ZoneTree tree = new ZoneTree();
		Zone city = square(1, 0, 10.0, 50.0, 1.0);
		// Parent 1 makes the district a child of the city, so getMainZone answers with the city
		// for points inside the district.
		Zone district = square(2, 1, 10.2, 50.2, 0.2);
		Zone neighbour = square(3, 0, 11.5, 50.0, 1.0);
		tree.addZone(city);
		tree.addZone(district);
		tree.addZone(neighbour);

		// The innermost zone wins over the zone that contains it.
		assertSame(district, tree.getZone(at(10.3, 50.3)));
		assertSame(city, tree.getMainZone(at(10.3, 50.3)));
		assertSame(city, tree.getZone(at(10.8, 50.8)));
		assertSame(city, tree.getMainZone(at(10.8, 50.8)));
		assertSame(neighbour, tree.getZone(at(12.0, 50.5)));
		// This point lies in the gap between the city (10 to 11) and the neighbour (11.5 to 12.5).
		assertNull(tree.getZone(at(11.2, 50.5)));
		assertNull(tree.getMainZone(at(-70.0, -30.0)));
	}

	// More than MAX_LEAVES zones in one node make it split, several levels deep here; every zone
	// must still be found, and the gaps between them must find none. (Query points stay off the
	// quadrant edges, where a zone is stored twice.)
	@Test
	public void lookupsStayRightAfterTheTreeSplits() {
		ZoneTree tree = new ZoneTree();
		Zone[] zones = new Zone[24];
		for (int i = 0; i < zones.length; i++) {
			// Each zone is 1 degree wide and starts every 2 degrees. Zone i spans 2i+0.2 to
			// 2i+1.2, so 2i+0.7 is inside it and 2i+1.7 lies in the gap after it.
			zones[i] = square(100 + i, 0, 2.0 * i + 0.2, 10.3, 1.0);
			tree.addZone(zones[i]);
		}
		for (int i = 0; i < zones.length; i++) {
			assertSame("zone " + i, zones[i], tree.getZone(at(2.0 * i + 0.7, 10.8)));
			assertNull("gap " + i, tree.getZone(at(2.0 * i + 1.7, 10.8)));
			// A fresh list each time, so ids.get(0) can only be this zone's id.
			ArrayList<Integer> ids = new ArrayList<Integer>();
			// getZones returns the count it added; exactly 1 because the zones never overlap.
			assertEquals(1, tree.getZones(new Coords(2.0 * i + 0.7, 10.8), ids));
			assertEquals(Integer.valueOf(100 + i), ids.get(0));
		}
	}
}
