/*
 * Records a thinned GPS track as two polyline-encoded strings, one of quantized coordinate deltas
 * and one of time deltas. addPoint accepts a fix only when it is both far enough and late enough
 * from the last accepted fix. buildRouteSegment snapshots both strings without resetting them, and
 * clear starts a new segment.
 */
package com.cyridor.dispatch.track;

import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.GeoHelper;
import com.cyridor.pack.PolyLineUtils;

public class RouteSegmentRecorder {
	public static final int TIME_THRESHOLD = 5;
	public static final double DIST_THRESHOLD = 50f;
	private StringBuffer points;
	private StringBuffer tdeltas;
	int lastTimestamp;
	private FixCoords lastPoint;
	private int lastEncodedLon;
	private int lastEncodedLat;

	public RouteSegmentRecorder() {
		clear();
	}

	public void clear() {
		points = new StringBuffer();
		tdeltas = new StringBuffer();
		// After a reset, the first fix is measured against (0,0) and timestamp 0.
		lastPoint = new FixCoords(0, 0);
		lastEncodedLon = 0;
		lastEncodedLat = 0;
		lastTimestamp = 0;
	}

	// Add a point if there has been enough time elapsed and a sufficient displacement
	public void addPoint(FixCoords point, int timestamp) {
		double displacement = GeoHelper.getQuickDistance(point, lastPoint);
		int tdelta = timestamp - lastTimestamp;

		// Both limits are strict, so a displacement of exactly 50 is rejected.
		if (displacement > DIST_THRESHOLD && tdelta > TIME_THRESHOLD) {
			// Deltas are divided by 10 before encoding; the remainder is carried into the next point.
			int ddlt = (point.mLon - lastEncodedLon) / 10;
			int ddlt2 = (point.mLat - lastEncodedLat) / 10;
			// Advancing by the quantized step carries the remainder forward: from 0, a lon of 123
			// encodes 12 and leaves 120, so a following lon of 130 encodes 1.
			lastEncodedLon += ddlt * 10;
			lastEncodedLat += ddlt2 * 10;

			PolyLineUtils.encodeSignedNumber(ddlt, points);
			PolyLineUtils.encodeSignedNumber(ddlt2, points);
			// Time deltas are encoded unsigned, so they rely on timestamps that do not decrease
			// between accepted fixes.
			PolyLineUtils.encodeNumber(tdelta, tdeltas);
			lastPoint = point;
			lastTimestamp = timestamp;
		}
	}

	public TraceData.RouteSegment buildRouteSegment() {
		TraceData.RouteSegment s = new TraceData.RouteSegment();
		s.pts = points.toString();
		s.tdlt = tdeltas.toString();
		return s;
	}
}
