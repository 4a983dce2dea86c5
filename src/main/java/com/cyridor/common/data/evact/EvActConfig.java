package com.cyridor.common.data.evact;

import java.util.ArrayList;

/**
 * Event to action configuration: which action runs when an event occurs.
 */
public class EvActConfig {
	/**
	 * Starts empty, so a config without events needs no null check.
	 */
	public ArrayList<EvAct> events=new ArrayList<>();
}
