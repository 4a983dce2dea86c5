/*
 * Category definition with id, name, flags and a type; a new one is unique, enabled, not required
 * and of type after.
 */
package com.cyridor.common.data.calendar;

public class UsageBlockCategory {
	public int		cat_id=0;
	public int		user_roles=0;
	public int		vehicles=0;

	public String	name="";
	public boolean	unique=true;
	public boolean	enabled=true;
	public boolean	required=false;
	
	public UsageBlockCategory$Type		type=UsageBlockCategory$Type.after;
}
