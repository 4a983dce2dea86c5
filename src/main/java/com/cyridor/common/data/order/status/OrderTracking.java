/*
 * Order tracking message with a vehicle's id, position and az, where Jackson exchanges the
 * position as a two-element array through the accessor pair.
 */
package com.cyridor.common.data.order.status;

import com.cyridor.devicetracker.datatypes.FixCoords;

import org.codehaus.jackson.annotate.JsonProperty;

public class OrderTracking {

	public static class VehicleStatus {
		public String id;
		
		public FixCoords pos;
		public int az;
		
		public VehicleStatus() {
			pos = new FixCoords();
			az = 0;
		}
		
		// serialized as [lon, lat]
		@JsonProperty("pos")
		public Integer[] getFixCoords () {
			Integer[] coords = new Integer[2];
			coords[0] = pos.mLon;
			coords[1] = pos.mLat;			
			
			return coords;
		}
		
		@JsonProperty("pos")
		public void setFixCoords( Integer[] coords ) {
			// Any other length, for example three values, resets pos to a default FixCoords
			// instead of failing.
			if( coords.length == 2 ) {
				pos = new FixCoords(coords[0],coords[1]);
			} else {
				pos = new FixCoords();
			}
		}
	}
	
	
	
	public long order_ts;
	
	public String order_id;
	
	public VehicleStatus vehicle;
	
	
	
}
