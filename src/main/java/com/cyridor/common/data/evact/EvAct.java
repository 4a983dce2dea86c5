package com.cyridor.common.data.evact;

/**
 * Binds the event named event_name to an action; disabled bindings are skipped.
 */
public class EvAct {
	public String event_name;
	public boolean enabled;
	/**
	 * Starts non-null, so a binding read without an action still has one.
	 */
	public EvActAction action=new EvActAction();
}
