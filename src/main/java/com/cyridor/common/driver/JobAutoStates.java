/*
 * Automatic settings (countdown, tries, delay, radius) kept per state name in a map.
 */
package com.cyridor.common.driver;

import java.util.HashMap;

public class JobAutoStates{

	public static class AutoState{
		public int					countdown;
		public int					tries;
		public int					delay;
		public int					radius;
	}
	public HashMap<String, AutoState>	states	= new HashMap<String, AutoState>();

	/**
	 * Builds "wait" with countdown 10, delay 7 and radius 250, and "pob" with countdown 15, delay
	 * 10 and radius 350. Both allow one try.
	 */
	public static JobAutoStates getDefault(){
		JobAutoStates js	= new JobAutoStates();
		
		AutoState		as	= new AutoState();
		as.tries			= 1;
		as.countdown		= 10;
		as.radius			= 250;
		as.delay			= 7;
		
		AutoState		pas		= new AutoState();
		pas.tries			= 1;
		pas.countdown		= 15;
		pas.delay			= 10;
		pas.radius			= 350;

		js.states.put("wait", as);
		js.states.put("pob", pas);

		return js;
	}
}
