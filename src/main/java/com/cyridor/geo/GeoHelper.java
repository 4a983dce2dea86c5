/*
 * Geodesic arithmetic on coordinates. It gives exact ellipsoid distances through the geodesy
 * library's WGS84 calculator, and quicker spherical distances and initial bearings for both Coords
 * and FixCoords. A meters-per-degree scale builds a bounding box around a point, and rough road
 * distance and driving time are estimated from straight-line distance. Both estimates share one
 * weighting curve, so a change to its constants belongs in both methods.
 */
package com.cyridor.geo;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticMeasurement;
import org.gavaghan.geodesy.GlobalPosition;

public class GeoHelper {

	/**
	 * Fills out_scale with the meters per degree of longitude (index 0)
	 * and latitude (index 1) at the given coordinate.
	 */
	static public void getLonLatScaleAt(Coords coordinate, double[] out_scale) {
		GeodeticCalculator geo_calculator = new GeodeticCalculator();
		// Spanning half a degree on each side of the point makes each measurement cover one
		// degree; near the equator both scales come out at roughly 111 km.
		GlobalPosition  gpsSouth = new GlobalPosition(coordinate.lat - 0.5, coordinate.lon, 0);
		GlobalPosition  gpsNorth = new GlobalPosition(coordinate.lat + 0.5, coordinate.lon, 0);

		GeodeticMeasurement meterDistNS = geo_calculator.calculateGeodeticMeasurement( Ellipsoid.WGS84, gpsSouth, gpsNorth);

		GlobalPosition  gpsWest = new GlobalPosition(coordinate.lat, coordinate.lon - 0.5, 0);
		GlobalPosition  gpsEast = new GlobalPosition(coordinate.lat, coordinate.lon + 0.5, 0);
		GeodeticMeasurement meterDistEW =geo_calculator.calculateGeodeticMeasurement( Ellipsoid.WGS84, gpsWest, gpsEast);

		double northSouthScale = meterDistNS.getPointToPointDistance();
		double eastWestScale = meterDistEW.getPointToPointDistance();

		out_scale[0] = eastWestScale;
		out_scale[1] = northSouthScale;
	}

	static public double getDistance(Coords point1, Coords point2)
	{
		GeodeticCalculator geo_calculator = new GeodeticCalculator();
		GlobalPosition  gpsPoint1 = new GlobalPosition(point1.lat, point1.lon, 0);
		GlobalPosition  gpsPoint2 = new GlobalPosition(point2.lat, point2.lon, 0);
		// Distance in meters on the WGS84 ellipsoid, ignoring height since both positions use
		// elevation 0.
		return geo_calculator.calculateGeodeticMeasurement( Ellipsoid.WGS84, gpsPoint1, gpsPoint2).getPointToPointDistance();
	}

	static public double getQuickDistance(Coords point1, Coords point2)
	{
		// Haversine formula on a sphere of radius 6371 km. Subtracting the longitudes in either
		// order gives the same result, because only the squared sine of half the difference is
		// used.
		double R = 6371000; // meters
		double dLat = Math.toRadians(point2.lat-point1.lat);
		double dLon = Math.toRadians(point1.lon-point2.lon);
		double lat1 = Math.toRadians(point1.lat);
		double lat2 = Math.toRadians(point2.lat);
		double a = Math.sin(dLat/2)*Math.sin(dLat/2) +
						Math.sin(dLon/2)*Math.sin(dLon/2)*Math.cos(lat1)*Math.cos(lat2);
		double c = 2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R*c;
		return d;
	}

	static public double getQuickDistance(FixCoords point1, FixCoords point2)
	{
		double R = 6371000; // meters
		// The stored fields are scaled by INV_CONVERSION_FACTOR into degrees before the same
		// spherical formula as the Coords overload.
		double dLat = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*(point2.mLat-point1.mLat));
		double dLon = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*(point1.mLon-point2.mLon));
		double lat1 = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*point1.mLat);
		double lat2 = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*point2.mLat);
		double a = Math.sin(dLat/2)*Math.sin(dLat/2) +
						Math.sin(dLon/2)*Math.sin(dLon/2)*Math.cos(lat1)*Math.cos(lat2);
		double c = 2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R*c;
		return d;
	}

	static public double getQuickBearing(Coords point1, Coords point2)
	{
		// dLon is point1 minus point2, so the result runs from -180 to 180, with 0 due north and
		// positive values westward: from (0,0), a point at (0,1) gives -90 and one at (1,0) gives
		// 0.
		double dLon = Math.toRadians(point1.lon-point2.lon);

		double lat1 = Math.toRadians(point1.lat);
		double lat2 = Math.toRadians(point2.lat);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1)*Math.sin(lat2) -
		        Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);
		return Math.toDegrees(Math.atan2(y, x));
	}

	static public double getQuickBearing(FixCoords point1, FixCoords point2)
	{
		// Same bearing convention as the Coords overload, after scaling the fields into degrees.
		double dLon = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*(point1.mLon-point2.mLon));

		double lat1 = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*point1.mLat);
		double lat2 = Math.toRadians(FixCoords.INV_CONVERSION_FACTOR*point2.mLat);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1)*Math.sin(lat2) -
		        Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);
		return Math.toDegrees(Math.atan2(y, x));
	}
	static public void createBoundsFromM(Coords center, double range_m_lon, double range_m_lat, Coords out_point_south_west, Coords out_point_north_east)
	{
		double[] scale = new double[2];
		GeoHelper.getLonLatScaleAt(center, scale);
		// The ranges are full widths, so half of each goes on either side; 2000 m at 100000 m per
		// degree gives 0.02 degrees, putting the corners 0.01 degrees from the center. Both output
		// objects must already exist and are overwritten.
		double range_lon = range_m_lon / scale[0];
		double range_lat = range_m_lat / scale[1];
		Coords range = new Coords(range_lon * 0.5, range_lat * 0.5);
		out_point_south_west.lon = center.lon - range.lon;
		out_point_south_west.lat = center.lat - range.lat;
		out_point_north_east.lon = center.lon + range.lon;
		out_point_north_east.lat = center.lat + range.lat;
	}


	static public float estimateDrivingTime( Coords p1, Coords p2 )
	{
		// Uses the ellipsoid distance, not the spherical one.
		return estimateDrivingTime((float)getDistance(p1,p2));
	}

	static public float estimateDistance(float distance_m)
	{
		final float max_distance = 50.0f;

		float distance_km = distance_m / 1000.0f;

		float a = 2.0f;
		float b = -1.0f;

		// The weight w is the distance as a fraction of 50 km, clamped to 0..1. The curve 2w - w²
		// rises fastest at short range and reaches 1 at 50 km.
		float distance_weight = distance_km / max_distance;
		if (distance_weight > 1.0f) distance_weight = 1.0f;
		if (distance_weight < 0.0f) distance_weight = 0.0f;

		float update = (a * distance_weight + b * distance_weight * distance_weight);

		final float near_road_factor = 1.6f;
		final float far_road_factor = 1.15f;

		// Blends from a 1.6 detour factor at zero distance to 1.15 at 50 km and beyond; 25 km
		// gives w 0.5, update 0.75, modifier 1.2625 and a result of 31562.5 m.
		float modifier = update * far_road_factor + (1.0f - update) * near_road_factor;

		return modifier * distance_km * 1000.0f;
	}

	static public float estimateDrivingTime( float distance_m )
	{
		final float max_distance = 50.0f;
		final float min_speed = 20.0f;
		final float max_speed = 75.0f;

		float distance_km = distance_m / 1000.0f;

		float a = 2.0f;
		float b = -1.0f;

		float distance_weight = distance_km / max_distance;
		if (distance_weight > 1.0f) distance_weight = 1.0f;
		if (distance_weight < 0.0f) distance_weight = 0.0f;

		float update = (a * distance_weight + b * distance_weight * distance_weight);
		final float near_road_factor = 1.6f;
		final float far_road_factor = 1.15f;
		
		float modifier = update * far_road_factor + (1.0f - update) * near_road_factor;
		
		// speed in km/h, result in seconds
		float speed = (max_speed - min_speed) * update + min_speed;
		// Assumed speed rises from 20 to 75 km/h on the same curve; 25 km gives 61.25 km/h and
		// about 1855 s. Zero distance yields 0 s, since the speed never drops below 20.
		float driving_seconds_f = modifier * distance_km / speed * 3600.0f;
		return driving_seconds_f;
	}

}
