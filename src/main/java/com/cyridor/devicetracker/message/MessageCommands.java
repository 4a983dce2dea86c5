/*
 * Holds a single command-name string constant and has no other members.
 */
package com.cyridor.devicetracker.message;

public class MessageCommands {
	public final static String REFRESH_JOB_QUEUE = "refreshjobqueue";
}
