/*
 * Describes how a vehicle is displayed, with created and updated timestamps and a top view whose
 * size defaults to standard. The views and image holders start empty, with null image strings.
 */
package com.cyridor.common.data.vehicle;

public class VehicleDisplayInfo{
	public static enum Size{
		small, standard, large
	}

	public String	id;
	public int		company_id;
	public long		ts_created;
	public long		ts_updated;
	public String	name;
	public boolean	shared	= false;
	public Views	views	= new Views();

	public static class Views{
		public TopView	top	= new TopView();
	}

	public static class TopView{
		public Size					size	= Size.standard;
		public TopImageResources	images	= new TopImageResources();
	}

	public static class TopImageResources{
		public String	base;
		public String	detail;
		public String	shadow;
	}
}
