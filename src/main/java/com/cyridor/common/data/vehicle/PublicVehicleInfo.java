/*
 * Vehicle description grouping capacity, display and descriptive properties. The nested objects
 * start non-null so callers can fill their fields directly, while id and callsign start null.
 */
package com.cyridor.common.data.vehicle;

public class PublicVehicleInfo{
	public int					company_id	= 0;
	public int					provider_id	= 0;
	public Capacity				capacity	= new Capacity();
	public Display				display		= new Display();
	public Properties			properties	= new Properties();
	public int					type;
	public int					number;
	public String				id;
	public String				callsign;

	public static class Properties{
		public String					make;
		public String					model;
		public String					plate;
		public String					color;
	}

	public static class Capacity{
		public int					seats;
		public int					bags;
		public int					wc;
	}

	public static class Display{
		public String		id;
		public String		type;
		public String		color;
	}
}
