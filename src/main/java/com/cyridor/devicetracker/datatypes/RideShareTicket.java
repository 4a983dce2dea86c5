package com.cyridor.devicetracker.datatypes;

/**
 * Ties a job to the ticket holder and the job owner, together with the verification state.
 */
public class RideShareTicket
{
	public long								job_id;
	public long								ticket_holder_id;
	public long								job_owner_id;
	public RideShareTicket$VerificationState	verification_state;
}
