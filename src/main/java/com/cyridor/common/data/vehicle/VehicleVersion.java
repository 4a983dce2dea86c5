package com.cyridor.common.data.vehicle;

/**
 * Capacities of one vehicle version of a vehicle type.
 */
public class VehicleVersion {
	/**
	 * Id of the VehicleType this version belongs to.
	 */
	public int type;
	public int seats;
	public int luggage;
	public int wc;
}
