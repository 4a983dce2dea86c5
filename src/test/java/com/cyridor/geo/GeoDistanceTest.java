package com.cyridor.geo;

import static org.junit.Assert.assertEquals;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;

import org.junit.Test;

public class GeoDistanceTest {

	/**
	 * Coords take longitude first, so (1, 0) is one degree east along the equator.
	 */
	@Test
	public void distancesOfOneDegree() {
		// WGS84 along the equator: a * pi / 180 = 6378137 * 0.01745329252 = 111319.49 m
		assertEquals(111319.49, GeoHelper.getDistance(new Coords(0, 0), new Coords(1, 0)), 0.05);
		// one degree of latitude from the equator is shorter on the ellipsoid:
		// meridian arc a (1 - e^2) / (1 - e^2 sin^2 phi)^1.5 over 0..1 degree = 110574.39 m
		assertEquals(110574.39, GeoHelper.getDistance(new Coords(0, 0), new Coords(0, 1)), 0.5);
		// Geo (favourites, recents, route refresh) measures on the same ellipsoid through Android
		assertEquals(111319.49, Geo.getDistance(new Coords(0, 0), new Coords(1, 0)), 0.05);
		// Geo and GeoHelper must agree within these tolerances, or the two would place the same
		// point differently.
		assertEquals(110574.39, Geo.getDistance(new Coords(0, 0), new Coords(0, 1)), 0.5);
		// sphere of 6371 km: 6371000 * pi / 180 = 111194.93 m, the same from both overloads
		assertEquals(111194.93, GeoHelper.getQuickDistance(new Coords(7, 45), new Coords(7, 46)), 0.05);
		// FixCoords are in millionths of a degree: 7000000 is 7 degrees, the same points as in the
		// line above.
		assertEquals(111194.93, GeoHelper.getQuickDistance(new FixCoords(7000000, 45000000), new FixCoords(7000000, 46000000)), 0.05);
		// 60 degrees north a degree of longitude is halved: 2 R asin(cos 60 sin 0.5 deg) = 55596.93 m
		assertEquals(55596.93, GeoHelper.getQuickDistance(new Coords(10, 60), new Coords(11, 60)), 0.5);
	}

	@Test
	public void roadDistanceAndDrivingTimeEstimates() {
		// 25 km: w = 0.5, update = 2w - w^2 = 0.75, factor = 0.75 * 1.15 + 0.25 * 1.6 = 1.2625,
		// speed = 20 + 55 * 0.75 = 61.25 km/h,
		// time = 1.2625 * 25 km / 61.25 km/h * 3600 = 1855.10 s
		assertEquals(31562.5f, GeoHelper.estimateDistance(25000f), 0.05f);
		// The time runs over the estimated road distance, not the straight one: 31.5625 km / 61.25
		// km/h * 3600 = 1855.10 s.
		assertEquals(1855.10f, GeoHelper.estimateDrivingTime(25000f), 0.05f);
		// beyond 50 km the weight stays 1: factor 1.15 at 75 km/h,
		// time = 1.15 * 100 / 75 * 3600 = 5520 s
		assertEquals(115000f, GeoHelper.estimateDistance(100000f), 0.5f);
		// 115 km / 75 km/h * 3600 = 5520 s.
		assertEquals(5520.0f, GeoHelper.estimateDrivingTime(100000f), 0.05f);
		// from coordinates the ellipsoid distance goes in: 111.31949 km * 1.15 / 75 km/h = 6144.84 s
		assertEquals(6144.84f, GeoHelper.estimateDrivingTime(new Coords(0, 0), new Coords(1, 0)), 0.05f);
	}
}
