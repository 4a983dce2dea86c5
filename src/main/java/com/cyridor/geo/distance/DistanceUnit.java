package com.cyridor.geo.distance;

/**
 * Enables units of distance to be converted.
 */
public enum DistanceUnit {
	/**
	 * The length traversed by light in a vacuum in 1/299,792,458th of a second.
	 */
	METER(1, "m"),
	/** One thousand {@link #METER}s */
	KILOMETER(0.001, "km"),
	/** 0.9144 {@link #METER}s, 3 Feet or 36 Inches */
	YARD(1.0936133, "y"),
	/** 1609 {@link #METER}s */
	MILE(0.0006215040397762585, "mi");

	/**
	 * Number of this unit in one meter. For example, KILOMETER is 0.001, so 3000 m × 0.001 = 3 km.
	 */
	private final double meterConversionFactor;
	private final String shortName;

	/**
	 * Create a distance unit with a conversion factor to meters.
	 * 
	 * @param meterConversionFactor the factor to multiply a meter to convert into this unit.
	 * @param shortName the abbreviation of this unit.
	 */
	private DistanceUnit(double meterConversionFactor, String shortName) {
		this.meterConversionFactor = meterConversionFactor;
		this.shortName = shortName;
	}

	/**
	 * Converts an amount of meters to this unit.
	 * 
	 * <pre>
	 * 3000 {@link DistanceUnit#METER} = 3 {@link DistanceUnit#KILOMETER}
	 * </pre>
	 * 
	 * @param meters amount of meters to convert to this unit.
	 * @return amount converted into this unit.
	 */
	public double convertMeters(double meters) {
		// Multiplies by the factor; no range check is made, so negative or non-finite input passes
		// straight through.
		return meters * meterConversionFactor;
	}

	/**
	 * Converts the given amount of this unit to another {@link DistanceUnit}.
	 * 
	 * <pre>
	 * 5 {@link DistanceUnit#MILE} = 8.045 {@link DistanceUnit#KILOMETER}
	 * </pre>
	 * 
	 * @param amount number of the current {@link DistanceUnit} to be converted to the provided one.
	 * @param distanceUnit the unit to convert amount to
	 * @return the amount in the new unit.
	 */
	public double convertTo(double amount, DistanceUnit distanceUnit) {
		// converts to meters then to the other unit
		return distanceUnit.convertMeters(amount / meterConversionFactor);
	}

	/**
	 * Abbreviation for display, for example "km" or "mi".
	 */
	public String getShortName() {
		return shortName;
	}
}
