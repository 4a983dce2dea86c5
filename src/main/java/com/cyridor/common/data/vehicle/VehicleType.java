package com.cyridor.common.data.vehicle;

/**
 * A bookable vehicle type; id 0 stands for any type.
 */
public class VehicleType {
	/**
	 * 0 means any type, so a real type needs a non-zero id.
	 */
	public int id;
	public String name;
}
