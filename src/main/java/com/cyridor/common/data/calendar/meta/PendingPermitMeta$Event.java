/*
 * One entry in a pending permit's history: status, time, user and comment.
 */
package com.cyridor.common.data.calendar.meta;

public class PendingPermitMeta$Event {
	public PendingPermitMeta$Status status;
	public int ts;
	public int user_id;
	public String comment="";
}
