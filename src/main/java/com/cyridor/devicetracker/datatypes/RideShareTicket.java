/*
 * Plain holder that links a job, its ticket holder and the job owner by id, together with a
 * verification state.
 */
package com.cyridor.devicetracker.datatypes;

public class RideShareTicket
{
	public long								job_id;
	public long								ticket_holder_id;
	public long								job_owner_id;
	public VerificationState	verification_state;

	public enum VerificationState
	{
		PENDING, ACCEPTED, DENIED
	}
}
