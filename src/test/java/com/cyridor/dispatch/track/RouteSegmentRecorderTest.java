package com.cyridor.dispatch.track;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.core.track.RouteSegmentUtils;
import com.cyridor.core.track.RouteSegmentUtils.RouteSegmentPart;
import com.cyridor.devicetracker.datatypes.FixCoords;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.junit.Test;

public class RouteSegmentRecorderTest {

	// coordinates in millionths of a degree, multiples of 10 so the recorder's /10 loses nothing
	static final int LON = -73567300, LAT = 45501700;

	static void assertPart(RouteSegmentPart part, int lon, int lat, int timestamp) {
		// Coordinates are compared exactly, which holds only because LON and LAT lose nothing in
		// the recorder's division by 10.
		assertEquals(lon, part.coords.mLon);
		assertEquals(lat, part.coords.mLat);
		assertEquals(timestamp, part.timestamp);
	}

	@Test
	public void recordedTrackDecodesToItsPoints() throws UnsupportedEncodingException {
		RouteSegmentRecorder recorder = new RouteSegmentRecorder();
		recorder.addPoint(new FixCoords(LON, LAT), 1000);
		// 0.0009 degrees north is 100 m
		recorder.addPoint(new FixCoords(LON, LAT + 900), 1020);
		// then 0.001 degrees east (78 m at this latitude) and 200 m south
		recorder.addPoint(new FixCoords(LON + 1000, LAT - 900), 1050);
		TraceData.RouteSegment segment = recorder.buildRouteSegment();

		List<RouteSegmentPart> parts = RouteSegmentUtils.getParts(segment);
		// All three are kept. The second is 100 m and 20 s after the first; the third is about 215
		// m (sqrt(78^2 + 200^2)) and 30 s after the second.
		assertEquals(3, parts.size());
		assertPart(parts.get(0), LON, LAT, 1000);
		assertPart(parts.get(1), LON, LAT + 900, 1020);
		assertPart(parts.get(2), LON + 1000, LAT - 900, 1050);
	}

	// A point is kept only when it is more than 50 m and more than 5 s from the last kept one;
	// the next kept point is measured from that last kept point.
	@Test
	public void pointsTooCloseOrTooSoonAreDropped() throws UnsupportedEncodingException {
		RouteSegmentRecorder recorder = new RouteSegmentRecorder();
		recorder.addPoint(new FixCoords(LON, LAT), 1000);
		recorder.addPoint(new FixCoords(LON, LAT + 270), 1030); // 30 m: dropped
		recorder.addPoint(new FixCoords(LON, LAT + 900), 1005); // 100 m after exactly 5 s: dropped
		// With both points before it dropped, this one is measured from the first: 200 m and 40 s.
		recorder.addPoint(new FixCoords(LON, LAT + 1800), 1040); // 200 m, 40 s: kept
		List<RouteSegmentPart> parts = RouteSegmentUtils.getParts(recorder.buildRouteSegment());

		assertEquals(2, parts.size());
		assertPart(parts.get(0), LON, LAT, 1000);
		assertPart(parts.get(1), LON, LAT + 1800, 1040);
	}
}
