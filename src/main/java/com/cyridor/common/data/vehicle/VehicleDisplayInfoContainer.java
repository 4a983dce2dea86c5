/*
 * Wraps one VehicleDisplayInfo in a display_info field.
 */
package com.cyridor.common.data.vehicle;

public class VehicleDisplayInfoContainer{
	public VehicleDisplayInfo	display_info;
}
