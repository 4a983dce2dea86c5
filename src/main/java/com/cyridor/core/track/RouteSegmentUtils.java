package com.cyridor.core.track;

import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.pack.PolyLineUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the route segments written by dispatch.track.RouteSegmentRecorder.
 */
public class RouteSegmentUtils {

	/**
	 * The recorder stores coordinate deltas divided by 10.
	 */
	static final int DELTA_SCALE = 10;

	/**
	 * One recorded point and its timestamp.
	 */
	public static class RouteSegmentPart {
		public FixCoords coords;
		public int timestamp;

		public RouteSegmentPart(FixCoords coords, int timestamp) {
			this.coords = coords;
			this.timestamp = timestamp;
		}
	}

	/**
	 * Rebuilds the points of a segment: pts holds a lon and a lat delta per point, starting from
	 * (0,0), and tdlt one time delta per point, starting from 0. A point without a time delta
	 * keeps the previous timestamp.
	 */
	public static List<RouteSegmentPart> getParts(TraceData.RouteSegment segment) throws UnsupportedEncodingException {
		// segment.pts and segment.tdlt must be non-null. An empty pts gives an empty list.
		ArrayList<RouteSegmentPart> parts = new ArrayList<RouteSegmentPart>();
		// Encoded chars are ASCII, so each byte read is one char of the string.
		DataInputStream points = new DataInputStream(new ByteArrayInputStream(segment.pts.getBytes("US-ASCII")));
		DataInputStream tdeltas = new DataInputStream(new ByteArrayInputStream(segment.tdlt.getBytes("US-ASCII")));
		int lon = 0;
		int lat = 0;
		int timestamp = 0;
		try {
			while (points.available() > 0) {
				// Undoes the recorder's division by DELTA_SCALE, e.g. a stored delta of 25 adds
				// 250. Each pair is lon first, then lat.
				lon += PolyLineUtils.decodeSignedNumber(points) * DELTA_SCALE;
				lat += PolyLineUtils.decodeSignedNumber(points) * DELTA_SCALE;
				if (tdeltas.available() > 0) {
					// Time deltas accumulate like the coordinates, starting from 0.
					timestamp += PolyLineUtils.decodeNumber(tdeltas);
				}
				parts.add(new RouteSegmentPart(new FixCoords(lon, lat), timestamp));
			}
		} catch (IOException e) {
			// A truncated string ends the route at the last complete point.
		}
		// Any points decoded before an IOException are still returned.
		return parts;
	}
}
