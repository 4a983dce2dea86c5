/*
 * Checks that a job list with one bus run entry keeps its id, scheduled time and duration through
 * a toJSON then fromJSON round trip.
 */
package com.cyridor.devicetracker.datatypes;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;

public class JobListJsonTest {

	@Test
	public void aBusRunReadBackKeepsItsScheduledTime() throws JSONException {
		JobList sent = new JobList(12, 345, null);
		sent.mList.add(new JobList$BusRunEntry(7, 1, 1700000600000L, 1800));

		JobList read = new JobList(12, 345, null);
		read.fromJSON(sent.toJSON());

		// The cast fails unless fromJSON rebuilds the entry as its bus run subtype.
		JobList$BusRunEntry run = (JobList$BusRunEntry) read.mList.get(0);
		assertEquals(7, run.mBusRunId);
		assertEquals(1700000600000L, run.mScheduledWhen);
		assertEquals(1800, run.mDuration);
	}
}
