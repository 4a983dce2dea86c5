/*
 * Drives the app under Robolectric through what follows a booking, and checks its screens against
 * jobs that the harness server holds. Each test builds a Ride, and start launches the activity,
 * signs a rider in and books one job through the rider's own server session. The test then moves
 * that job one state at a time with advanceJob and polls with AppHarness.waitUntil until the
 * screens catch up. Across the tests, successive advances take a job from open to on its way,
 * waiting at the pickup, on board and then closed. Helpers find views by id or by exact text, tap
 * them, and read the fragment on top of the container or the dialog tagged "dialog".
 */
package com.cyridor.app.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.app.base.activity.SignalActivity;
import com.cyridor.app.base.dialog.BookingReceiptRateFragment;
import com.cyridor.app.base.dialog.DriverEnlargeDialog;
import com.cyridor.app.base.dialog.SocialShareStatusDialog;
import com.cyridor.app.steps.Screens;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.taxisaintjean.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * After booking, from the app's start against the server stand-in, signed in with a job booked at
 * the stand-in: the ride tracker follows the job, the booking is cancelled, the signal screen, the
 * share dialog and a post on Facebook, the driver's picture, the receipt with its rating and e-mail, and my bookings.
 * The stand-in's jobs are moved on by the test (advanceJob), not by the clock.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RideJobsTest {
	/** The provider name the app puts in the job when the rider picked a provider. */
	private static final String PROVIDER = "Taxi Centre-Ville";

	/**
	 * Runs before every test, so each test starts with the server at the same time scale, which
	 * holds until restore resets it.
	 */
	@Before
	public void holdTheClock() {
		// Jobs move only when the test moves them.
		AppHarness.server().setTimeScale(0.0001);
	}

	@After
	public void restore() {
		// Ends the harness's rides first, then sets the time scale from the standin.timeScale
		// system property, or 10 when it is unset. A value that is not a number makes parseDouble
		// throw, which fails the teardown.
		AppHarness.endRides();
		AppHarness.server().setTimeScale(Double.parseDouble(System.getProperty("standin.timeScale", "10")));
	}

	/**
	 * Walks one job through every advance and checks the tracker at each one. Open: finding a
	 * driver and cancellable. On its way: driver and vehicle shown, still cancellable. At the
	 * pickup: cancel gone. Then on board, and after the fourth advance the receipt replaces the
	 * tracker.
	 */
	@Test
	public void theTrackerFollowsTheJobAsTheStandinMovesItOn() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View tracker = openTracker(activity, jobId).getView();

		assertEquals(text(activity, R.string.job_vehicle_unassigned), text(tracker, R.id.pane_aride_state_txt));
		assertEquals(View.VISIBLE, tracker.findViewById(R.id.pane_aride_job_finding_driver_layout).getVisibility());
		assertEquals("an open job can be cancelled", View.VISIBLE, tracker.findViewById(R.id.trackRideCancelButton).getVisibility());
		// The estimate arrives after the tracker opens, so it is polled. The pattern accepts, for
		// example, "~ CAD 12.50": a tilde, the currency and exactly two decimals.
		AppHarness.waitUntil("the stand-in's estimate", () -> shown(tracker, R.id.estimatedPriceTextView)
				&& text(tracker, R.id.estimatedPriceTextView).matches("~ CAD \\d+\\.\\d\\d"));

		// The first advance brings a vehicle. waitForState then polls until the tracker's state
		// text equals the callout string.
		assertTrue(AppHarness.server().advanceJob(jobId));
		waitForState(activity, tracker, R.string.job_state_callout);
		// The driver name and company can fill in after the state text changes, so both are
		// awaited together with the driver layout. The vehicle pane is then checked without
		// waiting.
		AppHarness.waitUntil("the vehicle and its driver", () -> shown(tracker, R.id.pane_aride_job_driver_layout)
				&& text(tracker, R.id.pane_activeride_driver_text).length() > 0 && text(tracker, R.id.vinfo_company_tv).length() > 0);
		assertTrue(shown(tracker, R.id.pane_aride_job_vehicle_layout));
		assertTrue(text(tracker, R.id.vinfo_callsign_tv).length() > 0);
		assertEquals("a job on its way can still be cancelled", View.VISIBLE, tracker.findViewById(R.id.trackRideCancelButton).getVisibility());

		// The second advance puts the vehicle at the pickup, where the cancel button must be GONE,
		// not just hidden.
		assertTrue(AppHarness.server().advanceJob(jobId));
		waitForState(activity, tracker, R.string.job_state_waiting);
		assertEquals("a vehicle at the pickup can no longer be cancelled", View.GONE, tracker.findViewById(R.id.trackRideCancelButton).getVisibility());

		assertTrue(AppHarness.server().advanceJob(jobId));
		waitForState(activity, tracker, R.string.job_state_pob);

		// The fourth advance closes the job, and the receipt must replace the tracker with no tap
		// from the test.
		assertTrue(AppHarness.server().advanceJob(jobId));
		AppHarness.waitUntil("the receipt of the closed ride", () -> top(activity) instanceof BookingReceiptRateFragment);
	}

	/**
	 * Answers the cancel question No first, then asks again and answers Yes. The server job must
	 * stay open after No and carry the client-cancel bit after Yes.
	 */
	@Test
	public void cancelTheBookingAfterConfirming() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View tracker = openTracker(activity, jobId).getView();

		android.support.v7.app.AlertDialog confirm = askToCancel(tracker);
		assertTrue(confirm.isShowing());
		// The question's body is read through android.R.id.message, the view where an AlertDialog
		// puts its message text.
		assertEquals(text(activity, R.string.Are_you_sure_q), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue("No keeps the booking", ride.job(jobId).isOpen());
		assertTrue(top(activity) instanceof RideTrackerFragment);

		// The first question was dismissed by No, so this tap raises a fresh one, and Yes is
		// pressed on it.
		tap(askToCancel(tracker).getButton(DialogInterface.BUTTON_POSITIVE));

		// The notice is a platform AlertDialog, unlike the support one that asked the question, so
		// it is found through ShadowAlertDialog and compared by its title.
		AppHarness.waitUntil("the cancel notice", () -> {
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			return notice != null && notice.isShowing()
					&& text(activity, R.string.Ride_successfully_canceled).equals(shadowOf(notice).getTitle().toString());
		});
		ClientJob job = ride.job(jobId);
		assertFalse(job.isOpen());
		// mStatus is a bit set. Masking with STATUS_CLIENTCANCEL tests only that bit, so other
		// bits set alongside it do not matter.
		assertTrue("cancelled by the client", (job.mState.mStatus & BaseJob.STATUS_CLIENTCANCEL) != 0);
		AppHarness.waitUntil("the tracker left", () -> !(top(activity) instanceof RideTrackerFragment));
		assertTrue("back on my bookings: " + top(activity), top(activity) instanceof MyBookingsFragment);
	}

	/**
	 * Raises the cancel question while the job is open, then moves the job three steps, to on
	 * board, before answering Yes. The answer therefore reaches the server only after the job can
	 * no longer be cancelled.
	 */
	@Test
	public void aCancelRefusedOnceTheRiderIsOnBoardLeavesTheTrackerUsable() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View tracker = openTracker(activity, jobId).getView();

		android.support.v7.app.AlertDialog confirm = askToCancel(tracker);
		// the driver comes and picks the rider up while the question shows
		for (int step = 0; step < 3; step++) {
			assertTrue(AppHarness.server().advanceJob(jobId));
		}
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Read right after the tap, the latest dialog is the one that Yes opened while the request
		// runs. The test waits for that dialog to close rather than for any message.
		Dialog cancelling = ShadowDialog.getLatestDialog();

		AppHarness.waitUntil("the refused cancel's progress gone", () -> !cancelling.isShowing());
		assertTrue("the ride goes on", ride.job(jobId).isOpen());
		assertTrue(top(activity) instanceof RideTrackerFragment);
	}

	/**
	 * Opens the signal screen from the tracker and builds the SignalActivity from the captured
	 * intent. It then checks that exactly one of six panels shows at a time, that the panel
	 * changes with each 800 ms of main-looper time, and that pausing freezes it.
	 */
	@Test
	public void theSignalScreenCyclesItsColours() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View tracker = openTracker(activity, jobId).getView();

		tap(tracker.findViewById(R.id.act_trackride_signal_btn));
		// Robolectric records the intent but does not launch the activity, so the intent is taken
		// here and built by hand with setup().
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignalActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<SignalActivity> controller = Robolectric.buildActivity(SignalActivity.class, started).setup();
		SignalActivity signal = controller.get();
		int[] panels = { R.id.act_signal_0_layout, R.id.act_signal_1_layout, R.id.act_signal_2_layout,
				R.id.act_signal_3_layout, R.id.act_signal_4_layout, R.id.act_signal_5_layout };
		// step runs from 0 to 6, seven passes for six panels, so the last pass (6 % 6 = 0) checks
		// that the cycle wraps back to panel 0.
		for (int step = 0; step <= panels.length; step++) {
			int shown = step % panels.length;
			for (int i = 0; i < panels.length; i++) {
				assertEquals("panel " + i + " at step " + step, i == shown ? View.VISIBLE : View.GONE,
						signal.findViewById(panels[i]).getVisibility());
			}
			int colour = ((ColorDrawable) signal.findViewById(panels[shown]).getBackground()).getColor();
			// Even panels must carry signal colour 1 and odd panels colour 2. With panels 0 to 5
			// that gives 1, 2, 1, 2, 1, 2.
			assertEquals("panels alternate the two signal colours", shown % 2 == 0 ? CyriDorBrandingSettings.getSignalColor1()
					: CyriDorBrandingSettings.getSignalColor2(), colour);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		}
		controller.pause();
		// The panel showing at pause is recorded. Then 2400 ms, three steps' worth at 800 ms each,
		// are run, and the same index must still show.
		int stopped = visiblePanel(signal, panels);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertEquals("a paused signal screen stands still", stopped, visiblePanel(signal, panels));
	}

	/**
	 * Checks the two posts offered while a car is on its way. It then closes the dialog, moves the
	 * job to on board, and checks a third post that ends with the vehicle's plate.
	 */
	@Test
	public void theShareDialogOffersThePreparedPosts() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		RecyclerView posts = openShareDialog(activity, jobId);

		String booked = postText(posts, 0);
		String waiting = postText(posts, 1);
		assertTrue(booked, booked.startsWith(text(activity, R.string.facebook_i_booked_a_ride)));
		assertTrue(booked, booked.contains(StandinAccount.DROP_OFF));
		assertTrue(waiting, waiting.startsWith(text(activity, R.string.facebook_im_waiting_for_a_ride)));

		// on board, the post with the vehicle's plate comes too
		dialogFragment(activity, "dialog").dismiss();
		View tracker = top(activity).getView();
		// openShareDialog already advanced the job once, so these two advances reach on board,
		// three in all.
		assertTrue(AppHarness.server().advanceJob(jobId));
		assertTrue(AppHarness.server().advanceJob(jobId));
		waitForState(activity, tracker, R.string.job_state_pob);
		tap(tracker.findViewById(R.id.fragment_track_ride_pane_fb_share));
		RecyclerView onBoard = (RecyclerView) dialogView(activity, "dialog").findViewById(R.id.socialNetworksListView);
		AppHarness.waitUntil("the posts on board", () -> onBoard.getAdapter() != null && onBoard.getAdapter().getItemCount() == 3);
		// The plate is read from the server through the rider's session rather than from the
		// screen, so the post is checked against the server's own value.
		String plate = ride.rider.call("booker", "jobvehicle", new JSONObject().put("jobid", jobId)).getJSONObject("vehicle")
				.getJSONObject("tags").getString("plate");
		// rowText waits for a bound view holder, and only laid-out rows have one, so the third row
		// is scrolled into view first.
		onBoard.scrollToPosition(2);
		String safety = postText(onBoard, 2);
		assertTrue(safety, safety.startsWith(text(activity, R.string.facebook_security_message)));
		assertTrue(safety, safety.endsWith(text(activity, R.string.facebook_the_registration_number_of_the_vehicle_is) + " " + plate));
	}

	@Test
	public void aRideStatusIsPostedOnFacebook() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		// The id only has to be unique to the job. For example, jobId 57 gives "2057".
		String facebookId = "20" + jobId;
		AppHarness.server().addFacebookUser(facebookId, ride.rider.email, "Rita", "Rider");
		RecyclerView posts = openShareDialog(activity, jobId);
		String booked = postText(posts, 0);

		// not yet signed in to Facebook: the first tap logs in, the next asks to publish, then posts
		tap(posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_social_network_share_card_background));
		// The first token grants only public_profile and email, so a second tap on the post is
		// needed before publish_actions is requested.
		Screens.facebookLogin(activity, AppHarness.server().facebookToken(facebookId, "public_profile,email"));
		tap(posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_social_network_share_card_background));
		Screens.facebookLogin(activity, AppHarness.server().facebookToken(facebookId, "publish_actions"));

		AppHarness.waitUntil("the published notice", () -> text(activity, R.string.facebook_post_successful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppHarness.server().facebookPosts(facebookId).size());
		JSONObject post = new JSONObject(AppHarness.server().facebookPosts(facebookId).get(0));
		assertEquals("rideapp:book", post.getString("action"));
		// The published message must equal the first post's text exactly, as read from the dialog
		// before any tap.
		assertEquals(booked, post.getString("message"));
	}

	@Test
	public void theDriversPictureEnlarges() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		assertTrue(AppHarness.server().advanceJob(jobId));
		View tracker = openTracker(activity, jobId).getView();

		// The full-size wrapper can show before the image loads, so the poll also requires a
		// drawable in the small image.
		AppHarness.waitUntil("the driver's picture", () -> shown(tracker, R.id.vinfo_driver_image_full)
				&& ((android.widget.ImageView) tracker.findViewById(R.id.vinfo_driver_image)).getDrawable() != null);
		tap(tracker.findViewById(R.id.vinfo_driver_image_full));
		View dialog = dialogView(activity, "dialog");
		assertTrue(dialogFragment(activity, "dialog") instanceof DriverEnlargeDialog);
		AppHarness.waitUntil("the enlarged picture", () -> shown(dialog, R.id.dialog_driver_enlarge_image));

		// Tapping the dialog's background closes it. The wait ends once no fragment is tagged
		// "dialog".
		tap(dialog.findViewById(R.id.dialog_driver_enlarge_background));
		AppHarness.waitUntil("the picture closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	@Test
	public void theReceiptShowsTheFareAndRouteAndKeepsTheRating() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View receipt = closeWhileTracking(activity, jobId);

		RecyclerView lines = (RecyclerView) receipt.findViewById(R.id.alert_dialog_booking_receipt_rate_recycler_view_receipt);
		// At least three rows are required, but only row 0, titled Fare, and row 1, with a total,
		// are checked. Extra rows are allowed.
		AppHarness.waitUntil("the fare lines", () -> lines.getAdapter().getItemCount() >= 3);
		assertEquals(text(activity, R.string.Fare), rowText(lines, 0, R.id.list_item_receipt_title_text_view_title));
		assertTrue(rowText(lines, 1, R.id.list_item_receipt_cost_text_view_total).length() > 0);
		assertTrue("the total price is shown", shown(receipt, R.id.alert_dialog_booking_receipt_rate_text_view_total_price));
		AppHarness.waitUntil("the route", () -> shown(receipt, R.id.routeLayout));
		assertEquals(StandinAccount.PICK_UP, text(receipt, R.id.pickUpText));
		assertEquals(StandinAccount.DROP_OFF, text(receipt, R.id.destinationText));

		AppHarness.waitUntil("the stars", () -> shown(receipt, R.id.alert_dialog_booking_receipt_rate_linear_layout_rating));
		tap(receipt.findViewById(R.id.starButton3));
		// The comment card is expected only after a star is chosen, so the test waits for it
		// before typing.
		AppHarness.waitUntil("the comment field", () -> shown(receipt, R.id.alert_dialog_booking_receipt_rate_cardview_comment));
		((EditText) receipt.findViewById(R.id.alert_dialog_booking_receipt_rate_edittext_comment)).setText("Friendly and on time");
		// Back, not a separate send button, submits the rating. rating(jobId) is then polled until
		// the server returns a non-zero value.
		tap(receipt.findViewById(R.id.alert_dialog_booking_receipt_rate_button_back));

		AppHarness.waitUntil("the rating at the stand-in", () -> ride.rating(jobId) != null);
		JSONObject rating = ride.rating(jobId);
		assertEquals("4 stars are sent as 80", 80, rating.getInt("rating"));
		assertEquals("Friendly and on time", rating.getString("comment"));
	}

	@Test
	public void aRatingWithNoStarChosenIsNotSent() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View receipt = closeWhileTracking(activity, jobId);
		AppHarness.waitUntil("the stars", () -> shown(receipt, R.id.alert_dialog_booking_receipt_rate_linear_layout_rating));

		tap(receipt.findViewById(R.id.alert_dialog_booking_receipt_rate_button_back));
		AppHarness.waitUntil("the receipt closed", () -> !(top(activity) instanceof BookingReceiptRateFragment));
		// There is nothing to wait for here, so any request gets a fixed second of real time
		// before the test checks that none arrived.
		idleFor(1000);
		assertEquals("no rating was sent", null, ride.rating(jobId));
	}

	@Test
	public void theReceiptIsEmailedOnRequest() throws Exception {
		Ride ride = new Ride();
		long jobId = start(ride);
		FragmentActivity activity = ride.activity;
		View receipt = closeWhileTracking(activity, jobId);

		tap(receipt.findViewById(R.id.alert_dialog_booking_receipt_rate_button_email_receipt));
		AppHarness.waitUntil("the sent notice", () -> text(activity, R.string.Email_sent).equals(ShadowToast.getTextOfLatestToast()));
		String mail = AppHarness.server().lastMessageTo(ride.rider.email);
		assertNotNull(mail);
		assertTrue(mail, mail.contains("Receipt for job " + jobId));
	}

	@Test
	public void myBookingsListsActiveAndClosedJobsAndOpensEach() throws Exception {
		Ride ride = new Ride();
		long closedId = start(ride);
		FragmentActivity activity = ride.activity;
		// Four advances take the first job to closed without it ever being opened in the tracker.
		for (int i = 0; i < 4; i++) {
			assertTrue(AppHarness.server().advanceJob(closedId));
		}
		assertFalse(ride.job(closedId).isOpen());
		long activeId = ride.book();

		openDrawerItem(activity, R.string.booked_rides);
		assertTrue(top(activity) instanceof MyBookingsFragment);
		View tabs = activity.findViewById(R.id.toolbar_tabs);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertNotNull(findText(tabs, text(activity, R.string.bookings_active_jobs)));
		assertNotNull(findText(tabs, text(activity, R.string.bookings_closed_jobs)));

		RecyclerView active = waitForJobRow(activity, R.id.activeBookingsListView, activeId);
		assertEquals("only the open job is active", 1, active.getAdapter().getItemCount());

		tap(findText(tabs, text(activity, R.string.bookings_closed_jobs)));
		// The closed tab is the pager's second page, index 1.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		RecyclerView closed = waitForJobRow(activity, R.id.closedBookingsListView, closedId);
		assertEquals("only the closed job is completed", 1, closed.getAdapter().getItemCount());
		String paid = text(jobRow(closed, closedId), R.id.view_closed_job_list_item_price);
		// For example "CAD 23.40"; unlike the tracker's estimate, this text has no tilde.
		assertTrue("the price paid with its currency: " + paid, paid.matches("CAD \\d+\\.\\d\\d"));
		tap(jobRow(closed, closedId));
		// The receipt fragment is placed before its data loads, so the wait also requires its view
		// and a hidden loading view.
		AppHarness.waitUntil("the closed job's receipt", () -> top(activity) instanceof BookingReceiptRateFragment
				&& top(activity).getView() != null && !shown(top(activity).getView(), R.id.alert_dialog_booking_receipt_rate_view_loading));

		activity.onBackPressed();
		AppHarness.waitUntil("back on my bookings", () -> top(activity) instanceof MyBookingsFragment);
		// Back returns to My Bookings on the closed tab, so the active tab is tapped before the
		// open job is looked up.
		tap(findText(tabs, text(activity, R.string.bookings_active_jobs)));
		tap(jobRow(waitForJobRow(activity, R.id.activeBookingsListView, activeId), activeId));
		AppHarness.waitUntil("the active job's tracker", () -> top(activity) instanceof RideTrackerFragment);
	}

	// ---------------------------------------------------------------------------------------------

	/** Starts the app, signs a new rider in and books a ride now at the stand-in, paid in cash. */
	private long start(Ride ride) throws Exception {
		// The activity is stored before sign-in, and the rider must be set before book runs,
		// because book reads rider.email and rider.id.
		ride.activity = (FragmentActivity) AppHarness.launch();
		ride.rider = Screens.signedIn();
		return ride.book();
	}

	/** A rider of the app under test, with their own session at the stand-in for setting up and looking up. */
	private static final class Ride {
		FragmentActivity activity;
		StandinAccount rider;

		/** Books a ride now at the stand-in, as the app's booking sends it; returns its id. */
		long book() throws Exception {
			// The pickup goes to the constructor as a Coords and the drop-off is set on the route
			// afterwards. The route points below hold the same two points with the Coords argument
			// order reversed.
			ClientJob job = new ClientJob(0, 0, 600, new Coords(-73.5654, 45.4999));
			job.getRoute().mFromText = StandinAccount.PICK_UP;
			job.getRoute().mTo = new Coords(-73.5686, 45.5044);
			job.getRoute().mToText = StandinAccount.DROP_OFF;
			// the route as the app's route service gives it: latitude, longitude pairs
			job.getRoute().mRoutePoints = new ArrayList<Integer>(Arrays.asList(FixCoords.toFixed(45.4999), FixCoords.toFixed(-73.5654),
					FixCoords.toFixed(45.5044), FixCoords.toFixed(-73.5686)));
			JSONObject cash = new JSONObject().put("@t", 0).put("data", new JSONObject());
			// pay_info nests its instructions in an array. This booking sends exactly one
			// instruction, under a single client entry.
			JSONObject client = new JSONObject().put("name", "Rita Rider").put("email", rider.email).put("client_id", rider.id)
					.put("pay_info", new JSONObject().put("instructions", new JSONArray().put(cash)));
			job.getExtra().setJsonClientInfos(new JSONArray().put(client));
			// The tags carry one passenger and the provider name.
			job.getExtra().getJsonTags().put("passengers", 1).put("pname", PROVIDER);
			// The job is sent as JSON under "job", and the new id is read back from the response's
			// job object. A reply without those keys throws a JSONException, which fails the test.
			return rider.call("booker", "addjob", new JSONObject().put("job", job.toJSON())).getJSONObject("job").getLong("id");
		}

		/** The job as the stand-in holds it now. */
		ClientJob job(long id) throws Exception {
			// Each call fetches and parses the job anew, so a test sees later changes only by
			// calling again.
			return new ClientJob(rider.call("booker", "job", new JSONObject().put("id", id)).getJSONObject("job"));
		}

		/** The rating the stand-in keeps for the job, or null when there is none. */
		JSONObject rating(long id) {
			try {
				// optJSONObject gives null when the response has no job_rating.
				JSONObject rating = rider.call("booker", "jobrating", new JSONObject().put("job_id", id)).optJSONObject("job_rating");
				// A missing rating or a rating of 0 both count as not rated, since optInt gives 0
				// for a missing key.
				return rating != null && rating.optInt("rating") != 0 ? rating : null;
			} catch (Exception notRated) {
				// Any failure of the call is also read as no rating rather than failing the test.
				return null;
			}
		}
	}

	/** Taps the tracker's cancel button; returns the question it asks. */
	private static android.support.v7.app.AlertDialog askToCancel(View tracker) {
		// The latest dialog is cast to the support AlertDialog. If the tap opened some other kind
		// of dialog, the cast throws and fails the test.
		tap(tracker.findViewById(R.id.trackRideCancelButton));
		return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the job's tracker as a user does: my bookings, the active tab, the job's card. */
	private static RideTrackerFragment openTracker(FragmentActivity activity, long jobId) {
		// Always goes through the drawer, even when My Bookings already shows, so every test
		// reaches the tracker the same way.
		openDrawerItem(activity, R.string.booked_rides);
		tap(jobRow(waitForJobRow(activity, R.id.activeBookingsListView, jobId), jobId));
		// The fragment can be on top before its view exists, so both are required before callers
		// use getView.
		AppHarness.waitUntil("the ride tracker", () -> top(activity) instanceof RideTrackerFragment
				&& top(activity).getView() != null);
		return (RideTrackerFragment) top(activity);
	}

	/** The share dialog of the job, once a car is on its way; its posts. */
	private static RecyclerView openShareDialog(FragmentActivity activity, long jobId) {
		// One advance puts a car on its way, the state in which the share button must be visible.
		assertTrue(AppHarness.server().advanceJob(jobId));
		View tracker = openTracker(activity, jobId).getView();
		waitForState(activity, tracker, R.string.job_state_callout);

		assertEquals(View.VISIBLE, tracker.findViewById(R.id.fragment_track_ride_pane_fb_share).getVisibility());
		tap(tracker.findViewById(R.id.fragment_track_ride_pane_fb_share));
		View dialog = dialogView(activity, "dialog");
		assertTrue(dialogFragment(activity, "dialog") instanceof SocialShareStatusDialog);
		RecyclerView posts = (RecyclerView) dialog.findViewById(R.id.socialNetworksListView);
		// Exactly two posts are required at this state; the on-board check expects three.
		AppHarness.waitUntil("the posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
		return posts;
	}

	/** Follows the job in its tracker until the stand-in closes it, and returns the receipt screen that opens. */
	private static View closeWhileTracking(FragmentActivity activity, long jobId) {
		// The tracker must be open while the job closes, since the receipt has to replace it on
		// its own.
		openTracker(activity, jobId);
		for (int i = 0; i < 4; i++) {
			assertTrue(AppHarness.server().advanceJob(jobId));
		}
		AppHarness.waitUntil("the receipt screen", () -> top(activity) instanceof BookingReceiptRateFragment
				&& top(activity).getView() != null);
		View receipt = top(activity).getView();
		// The receipt shows a loading view first, so callers get the receipt only after that view
		// hides.
		AppHarness.waitUntil("the receipt loaded", () -> !shown(receipt, R.id.alert_dialog_booking_receipt_rate_view_loading));
		return receipt;
	}

	private static void waitForState(Activity activity, View tracker, int state) {
		// The resource is resolved once, then the tracker's state text is polled until it equals
		// that string.
		String expected = text(activity, state);
		AppHarness.waitUntil("the state " + expected, () -> expected.equals(text(tracker, R.id.pane_aride_state_txt)));
	}

	private static RecyclerView waitForJobRow(FragmentActivity activity, int listId, long jobId) {
		AppHarness.waitUntil("job #" + jobId + " listed", () -> {
			// The list is looked up on every poll because it may not exist until its page has been
			// created.
			RecyclerView list = (RecyclerView) activity.findViewById(listId);
			return list != null && jobRow(list, jobId) != null;
		});
		// Looked up again after the wait, which finds the same list the poll found.
		return (RecyclerView) activity.findViewById(listId);
	}

	/** The shown card of the job in a bookings list, or null. */
	private static View jobRow(RecyclerView list, long jobId) {
		// Only the RecyclerView's attached children are searched, so a card scrolled out of view
		// is not found. A card matches when a TextView in it reads exactly "#" plus the id, so
		// "#57" does not match a card for job 570.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), "#" + jobId) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String postText(RecyclerView posts, int position) {
		return rowText(posts, position, R.id.view_social_network_share_frame_message);
	}

	private static String rowText(RecyclerView list, int position, int id) {
		// findViewHolderForAdapterPosition gives null for a row not yet laid out, so it is polled
		// first. The cast fails if the id is not a TextView.
		AppHarness.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	private static int visiblePanel(Activity activity, int[] panels) {
		// Returns the index of the first visible panel, or -1 when none is visible.
		for (int i = 0; i < panels.length; i++) {
			if (activity.findViewById(panels[i]).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private static void idleFor(long millis) {
		// Runs for real wall-clock time, unlike the looper idles in the tests. Each pass calls
		// AppHarness.idle and adds 50 ms to the main looper's clock, however long the pass took.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			AppHarness.idle();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static String text(Activity activity, int stringId) {
		return activity.getString(stringId);
	}

	private static String text(View root, int viewId) {
		// The cast fails when the view is not a TextView, and a missing id makes findViewById
		// return null, which throws here.
		return ((TextView) root.findViewById(viewId)).getText().toString();
	}

	/** Whether the view and all its parents are shown. */
	private static boolean shown(View root, int viewId) {
		View v = root.findViewById(viewId);
		// A missing id counts as not shown instead of throwing.
		return v != null && v.isShown();
	}

	private static void openDrawerItem(Activity activity, int label) {
		// The row is found by the exact label text among the drawer's visible views, so a changed
		// string breaks the lookup before the tap.
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(label));
		assertNotNull("drawer row " + activity.getString(label), row);
		tap(row);
		Screens.closeDrawer(activity);
	}

	private static DialogFragment dialogFragment(FragmentActivity activity, String tag) {
		// AppHarness.idle runs before every lookup, so a dialog started by the previous step can
		// be added before it is searched for.
		AppHarness.idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static View dialogView(FragmentActivity activity, String tag) {
		AppHarness.waitUntil("dialog " + tag, () -> {
			DialogFragment dialog = dialogFragment(activity, tag);
			// Finding the fragment is not enough: its Dialog must exist and be showing before its
			// view is returned.
			return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
		});
		return dialogFragment(activity, tag).getView();
	}

	/** The screen on top of the main container. */
	private static Fragment top(FragmentActivity activity) {
		// Only the fragment in R.id.container counts; dialogs shown over it are found through
		// dialogFragment instead.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Clicks the view, or the nearest ancestor that takes clicks. */
	private static void tap(View view) {
		assertNotNull(view);
		View target = view;
		// Climbs while the view has no click listener and is not a CompoundButton, stopping where
		// the parent is no longer a View. For example, a TextView inside a clickable card taps the
		// card.
		while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// performClick returns false when nothing handled the click, and the message then names
		// the view that was passed in.
		assertTrue("something to tap at " + view, target.performClick());
		AppHarness.idle();
	}

	/** The first shown TextView under root with exactly this text. */
	private static View findText(View root, String text) {
		// INVISIBLE and GONE subtrees are skipped whole, and a null root gives null, so callers
		// can pass the result of a lookup that found nothing.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the characters of any CharSequence, so styled text matches when
		// its characters are the same.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// The search is depth-first in child order, so the first match wins when several views
			// carry the same text.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
