package com.cyridor.geo.distance;

/**
 * Definition of base units for measuring distances in the Imperial and Metric systems.
 */
public enum BaseUnitSystem {
	/** Metric Units, {@link DistanceUnit#METER} to {@link DistanceUnit#KILOMETER} */
	METRIC(DistanceUnit.METER, DistanceUnit.KILOMETER),
	/** Imperial Units, {@link DistanceUnit#YARD} to {@link DistanceUnit#MILE} */
	IMPERIAL(DistanceUnit.YARD, DistanceUnit.MILE);

	/**
	 * Ordered from shortest to longest; the shortest and longest getters depend on this order and
	 * on there being at least one unit.
	 */
	private final DistanceUnit[] distanceUnits;

	private BaseUnitSystem(DistanceUnit... distanceUnits) {
		this.distanceUnits = distanceUnits;
	}

	/**
	 * Base units for distance are ordered from shortest to longest:
	 * 
	 * <pre>
	 * 1 {@link DistanceUnit#METER} (m) = 0.001 {@link DistanceUnit#KILOMETER} (km)
	 * 1 {@link DistanceUnit#YARD} (y) = 0.000568 {@link DistanceUnit#MILE} (mi)
	 * </pre>
	 * 
	 * @return {@link DistanceUnit} of base units from shortest to longest.
	 */
	public DistanceUnit[] getDistanceUnits() {
		// Returns the internal array itself, so changes made by a caller alter the enum's shared
		// state.
		return distanceUnits;
	}

	/**
	 * The shortest {@link DistanceUnit} of this system.
	 * 
	 * @return the shortest{@link DistanceUnit}
	 */
	public DistanceUnit getShortestDistanceUnit() {
		return distanceUnits[0];
	}

	/**
	 * The longest {@link DistanceUnit} of this system.
	 * 
	 * @return the longest {@link DistanceUnit}.
	 */
	public DistanceUnit getLongestDistanceUnit() {
		// For METRIC this is KILOMETER and for IMPERIAL it is MILE.
		return distanceUnits[distanceUnits.length - 1];
	}
}
