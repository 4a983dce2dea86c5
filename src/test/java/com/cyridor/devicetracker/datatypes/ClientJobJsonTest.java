/*
 * Parses dispatch-server job JSON through the ClientJob constructor and checks each mapped field,
 * the unit conversions and the job's status queries. The first test feeds a full job; the second
 * shows that a missing company_id throws JSONException and that a minimal job falls back to
 * defaults.
 */
package com.cyridor.devicetracker.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ClientJobJsonTest {

	// a job as the dispatch server sends it: state times and the estimate in seconds
	static final String JOB = "{\"id\":90001,\"company_id\":12,\"when\":1700000600,\"filed\":1700000000,"
			+ "\"state\":{\"vehicle\":345,\"status\":65536,\"state\":2},"
			+ "\"stimes\":{\"start\":1700000100,\"arv\":1700000400,\"pob\":0,\"drp\":0,\"clo\":0},"
			+ "\"client\":{\"id\":777,\"name\":\"Ann Lee\",\"phone\":\"+15145550123\"},"
			+ "\"account\":{\"src\":18,\"ewhen\":1700000500,\"payt\":2,\"ppaid\":12.5,\"acid\":44},"
			+ "\"extra\":{\"info\":\"gate 4\",\"vtype\":3,\"grg\":5,\"tags\":{\"grg\":9,\"fare\":{\"price\":23.5,\"currency\":\"CAD\"}}},"
			+ "\"route\":{\"from\":{\"lat\":45.5,\"lon\":-73.5},\"from_text\":\"1 Main St\","
			+ "\"to\":{\"lat\":45.25,\"lon\":-73.75},\"to_text\":\"Airport\",\"edur\":1500,\"dist\":21400.5,"
			+ "\"route_points\":[-73.5,45.5,-73.75,45.25]}}";

	@Test
	public void jobFromServerJson() throws JSONException {
		ClientJob job = new ClientJob(new JSONObject(JOB));

		assertEquals(90001L, job.mId);
		assertEquals(12, job.mCompanyId);
		// when and filed stay in seconds, as sent, unlike the state and account times below.
		assertEquals(1700000600L, job.mScheduledWhen);
		assertEquals(1700000000L, job.mCreated);
		assertEquals(345, job.mState.mAssignedVehicle);
		// The numeric state 2 in the JSON is expected to equal STATE_WAITING, and a job in that
		// state counts as active.
		assertEquals(BaseJob.STATE_WAITING, job.mState.mState);
		assertTrue(job.isActive());
		// stimes arrive in seconds and are kept in milliseconds: 1700000100 * 1000 =
		// 1700000100000.
		assertEquals(1700000100000L, job.mStateTimes.mTimeStarted);
		assertEquals(1700000400000L, job.mStateTimes.mTimeArrived);
		assertEquals(777L, job.mClient.mClientId);
		assertEquals("Ann Lee", job.mClient.mClientName);
		assertEquals("+15145550123", job.mClient.mClientPhone);
		// The account src 18 is expected to equal SOURCE_MOBILE; ewhen is converted from seconds
		// to milliseconds like stimes.
		assertEquals(BaseJob.SOURCE_MOBILE, job.mAccount.mSource);
		assertEquals(1700000500000L, job.mAccount.mEstimatedWhen);
		assertEquals(2, job.mAccount.mPaymentType);
		assertEquals(12.5f, job.mAccount.mPricePaid, 0f);
		assertEquals(44, job.mAccount.mAccountId);
		assertEquals("gate 4", job.getExtra().mInfo);
		assertEquals(3, job.getExtra().mVehicleType);
		assertEquals(9, job.getExtra().mGarageId); // the tag overrides the top-level grg
		assertEquals(23.5, job.getExtra().getJsonFare().getDouble("price"), 0);
		Route r = job.getRoute();
		assertEquals(45.5, r.mFrom.lat, 0);
		assertEquals(-73.5, r.mFrom.lon, 0);
		assertEquals("1 Main St", r.mFromText);
		assertEquals(45.25, r.mTo.lat, 0);
		assertEquals(-73.75, r.mTo.lon, 0);
		assertEquals("Airport", r.mToText);
		assertEquals(1500, r.mEstDuration);
		assertEquals(21400.5f, r.mDistance, 0f);
		// route_points is a flat list of lon, lat pairs in degrees, stored as millionths: -73.5 *
		// 1000000 = -73500000 at index 0, and index 3, the second point's lat 45.25, becomes
		// 45250000.
		assertEquals(-73500000, (int) r.mRoutePoints.get(0));
		assertEquals(45250000, (int) r.mRoutePoints.get(3));
		assertTrue(job.isComplete());
	}

	// company_id is required; missing parts take their defaults: an open inactive state, no
	// destination, no extra.
	@Test
	public void requiredAndDefaultFields() throws JSONException {
		// The constructor must throw here; the empty catch below is the passing path.
		try {
			new ClientJob(new JSONObject("{\"id\":1,\"route\":{\"from\":{\"lat\":45.5,\"lon\":-73.5}}}"));
			fail("job without company_id accepted");
		} catch (JSONException expected) {
		}

		ClientJob job = new ClientJob(new JSONObject(
				"{\"id\":2,\"company_id\":12,\"state\":{\"vehicle\":0},\"route\":{\"from\":{\"lat\":45.5,\"lon\":-73.5}}}"));
		// A state holding only vehicle 0 yields a job that is open but not active.
		assertTrue(job.isOpen());
		assertFalse(job.isActive());
		assertFalse(job.getRoute().mTo.isValid());
		assertEquals("", job.getRoute().mToText);
		assertNull(job.getExtra());
		// Unlike the full job of the first test, this one with only an origin is not complete.
		assertFalse(job.isComplete());
	}
}
