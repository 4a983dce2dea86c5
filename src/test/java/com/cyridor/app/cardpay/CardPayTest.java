/*
 * Drives the pay-in-taxi flow and the other push messages through the app under Robolectric.
 * StandinAccount and AppHarness.server() set up rides, cards, payment requests and charge outcomes
 * on the server, while receivePushes or push deliver messages to the app. The app's notifications
 * are then read by id and opened by building the activity from each notification's saved intent.
 * payScreen, confirm and enterSecurityCode chain these steps: open the request, answer a
 * confirmation with yes, and pass the security-code screen's result back. Outcomes are checked
 * both on the shown fragment and on the server's payment state, polling with AppHarness.waitUntil
 * while replies arrive.
 */
package com.cyridor.app.cardpay;

import static com.cyridor.app.steps.Screens.clickText;
import static com.cyridor.app.steps.Screens.current;
import static com.cyridor.app.steps.Screens.push;
import static com.cyridor.app.steps.Screens.receivePushes;
import static com.cyridor.app.steps.Screens.signedIn;
import static com.cyridor.app.steps.Screens.text;
import static com.cyridor.app.steps.Screens.waitForFragment;
import static com.cyridor.app.steps.Screens.waitForStarted;
import static com.cyridor.app.steps.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.activity.DialogActivity;
import com.cyridor.app.base.activity.PaymentSecurityCodeActivity;
import com.cyridor.app.base.fragment.PaymentsFragment;
import com.cyridor.app.base.fragment.RideTrackerFragment;
import com.cyridor.app.base.fragment.adapter.ReceiptListRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.ReceiptListRecyclerAdapter$CardRequestViewHolder;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.cardpay.fragment.CardPayFailedFragment;
import com.cyridor.app.cardpay.fragment.CardPayProcessingFragment;
import com.cyridor.app.cardpay.fragment.CardPayReceiptFragment;
import com.cyridor.app.cardpay.fragment.CardPayRequestFragment;
import com.cyridor.app.cardpay.fragment.CardPaySignInFragment;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.steps.Screens;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the app's start: card payments in the taxi reach the app as GCM push messages
 * (through the Google Play services stand-in's GCM, to the app's own receiver), the pay-in-taxi
 * screen, the payments screen, and the other push messages.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardPayTest {

	/**
	 * Company name the request screen shows once the request has loaded; waiting for this text
	 * marks the screen as ready.
	 */
	private static final String COMPANY = "Centreville Taxi";
	/**
	 * Id under which the payment-request notification is looked up.
	 */
	private static final int PAYMENT_NOTIFICATION = 1;
	/**
	 * Id under which the ride-update notification is looked up.
	 */
	private static final int JOB_NOTIFICATION = 100;

	// ------------------------------------------------------------------ jobs

	@Test
	public void cardPayRequestPushRaisesTheNotificationAndOpensThePayScreen() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		// The card's gateway sets the path: with Stripe, accepting goes straight to processing,
		// while Conekta first asks for a security code.
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));

		// the ride's end: the stand-in's payment request push to the app
		receivePushes();

		Notification notification = shadowOf(notificationManager()).getNotification(PAYMENT_NOTIFICATION);
		assertNotNull("no payment notification", notification);
		assertEquals(app().getString(R.string.incoming_payment_request), shadowOf(notification).getContentText().toString());
		// Opened the same way tapping the notification would, through its saved intent.
		CardPayActivity screen = openPayScreen(notification);

		waitForText(screen, R.id.companyTextView, COMPANY);
		// The expected fare is built from the server's request: currency, a space, then the base
		// amount as PriceFormatter formats it.
		JSONObject charge = account.paymentRequest(jobId).getJSONObject("request").getJSONObject("charge_details");
		String fare = charge.getString("currency") + " " + PriceFormatter.formatAmount(charge.getLong("base_amount"));
		// The screen must show the pick-up, the drop-off, the fare and the job id as a plain
		// number.
		List<String> texts = AppHarness.visibleTexts(screen);
		assertTrue(texts.toString(), texts.contains(StandinAccount.PICK_UP));
		assertTrue(texts.toString(), texts.contains(StandinAccount.DROP_OFF));
		assertTrue(texts.toString(), texts.contains(fare));
		assertTrue(texts.toString(), texts.contains(Long.toString(jobId)));
	}

	@Test
	public void signedOutThePayScreenAsksToSignInFirst() throws Exception {
		AppHarness.launch();
		// Registered but never signed in, so the pay screen opens on its sign-in step.
		StandinAccount account = StandinAccount.register(AppHarness.server());
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));

		receivePushes();
		CardPayActivity screen = openPayScreen(shadowOf(notificationManager()).getNotification(PAYMENT_NOTIFICATION));

		assertTrue(current(screen) instanceof CardPaySignInFragment);
		// The sign-in step is expected to show the account's e-mail already filled in.
		assertEquals(account.email, text(screen, R.id.emailEditText));
		((EditText) screen.findViewById(R.id.passwordEditText)).setText(StandinAccount.PASSWORD);
		// After signing in, the screen loads the request and moves on to CardPayRequestFragment.
		screen.findViewById(R.id.signInButton).performClick();

		waitForText(screen, R.id.companyTextView, COMPANY);
		assertTrue(current(screen) instanceof CardPayRequestFragment);
	}

	@Test
	public void signInWithoutPasswordIsRefused() throws Exception {
		AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		receivePushes();
		CardPayActivity screen = openPayScreen(shadowOf(notificationManager()).getNotification(PAYMENT_NOTIFICATION));

		// No password typed: the refusal is a toast, checked after idle with no waiting.
		screen.findViewById(R.id.signInButton).performClick();
		AppHarness.idle();

		assertEquals(app().getString(R.string.must_enter_password), ShadowToast.getTextOfLatestToast());
		assertTrue(!app().getClientSessionManager().isSessionOpen());
		assertTrue(current(screen) instanceof CardPaySignInFragment);
	}

	@Test
	public void tipAndAcceptThenProcessingEndsOnTheReceipt() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		CardPayActivity screen = payScreen();
		// Base amount and currency come from the server's request, not from the screen.
		long base = account.paymentRequest(jobId).getJSONObject("request").getJSONObject("charge_details").getLong("base_amount");
		String currency = account.paymentRequest(jobId).getJSONObject("request").getJSONObject("charge_details").getString("currency");

		screen.findViewById(R.id.tip10Button).performClick();
		// A ten per cent tip, truncated by the long cast: a base of 1999 gives 199.9, so 199, for
		// a total of 2198.
		String total = currency + " " + PriceFormatter.formatAmount(base + (long) (base * 0.10));
		assertEquals(total, text(screen, R.id.totalAmountTextView));
		// The approval text must quote the same tipped total.
		assertTrue(text(screen, R.id.approveCargedCardTextView).contains(total));

		// Decides the charge's outcome when settleCharge runs later.
		AppHarness.server().setChargesApproved(true);
		confirm(screen, R.id.acceptButton);
		waitForFragment(screen, CardPayProcessingFragment.class);
		// Accepting sets client-approved on the server and stores the tipped total as
		// total_amount.
		assertEquals(CardPayState.STATUS_CLIENT_APPROVED, account.paymentState(jobId).getInt("status"));
		assertEquals(base + (long) (base * 0.10), account.paymentRequest(jobId).getJSONObject("request")
				.getJSONObject("charge_details").getLong("total_amount"));

		// Settling the charge moves the screen from processing to the receipt.
		account.settleCharge(jobId);
		waitForFragment(screen, CardPayReceiptFragment.class);
		// The receipt counts as loaded once its payment token starts with ch_.
		AppHarness.waitUntil("the receipt", () -> text(screen, R.id.paymentTokenTextView).startsWith("ch_"));
		assertEquals(total, text(screen, R.id.totalAmountTextView));
		assertTrue(screen.findViewById(R.id.receiptConfirmationView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void acceptThenProcessingEndsOnTheFailureWhenTheChargeFails() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		CardPayActivity screen = payScreen();

		// With charges refused, settling leads to the failed screen and the failed status.
		AppHarness.server().setChargesApproved(false);
		confirm(screen, R.id.acceptButton);
		waitForFragment(screen, CardPayProcessingFragment.class);
		account.settleCharge(jobId);

		waitForFragment(screen, CardPayFailedFragment.class);
		AppHarness.waitUntil("the failure text", () -> text(screen, R.id.paymentFailedInfoTextView).equals(app().getString(R.string.payment_failed)));
		assertEquals(CardPayState.STATUS_FAILED, account.paymentState(jobId).getInt("status"));
	}

	@Test
	public void gatewayThatNeedsTheSecurityCodeAsksForItBeforeAccepting() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.CONEKTA.getId()));
		CardPayActivity screen = payScreen();

		// Accepting opens the security-code screen for a result; the intent that opened it and the
		// result it returned come back as a pair.
		Intent[] asked = enterSecurityCode(screen, "123");
		// Delivers the code screen's result to the pay screen, as if the code screen had finished.
		shadowOf(screen).receiveResult(asked[0], Activity.RESULT_OK, asked[1]);

		waitForFragment(screen, CardPayProcessingFragment.class);
		assertEquals(CardPayState.STATUS_CLIENT_APPROVED, account.paymentState(jobId).getInt("status"));
	}

	@Test
	public void refusedSecurityCodeLeavesTheRequestOpen() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.CONEKTA.getId()));
		CardPayActivity screen = payScreen();
		// Subscribed before the code is sent, so the failure event is recorded.
		final List<Integer> events = listenToPayments();

		// The code screen still returns RESULT_OK here (enterSecurityCode checks it), and the
		// refusal comes afterwards as a payment manager event.
		Intent[] asked = enterSecurityCode(screen, "12");
		shadowOf(screen).receiveResult(asked[0], Activity.RESULT_OK, asked[1]);

		AppHarness.waitUntil("the refusal", () -> events.contains(PaymentManager.EVENT_ACCEPT_PAYMENT_FAILURE));
		AppHarness.idle();
		assertTrue(current(screen) instanceof CardPayRequestFragment);
		// The request stays open, both on screen and in the server's state.
		assertEquals(CardPayState.STATUS_REQUESTED, account.paymentState(jobId).getInt("status"));
	}

	@Test
	public void denyThePayment() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		CardPayActivity screen = payScreen();

		// Deny also asks for confirmation, which confirm answers with yes.
		confirm(screen, R.id.denyButton);

		waitForFragment(screen, CardPayFailedFragment.class);
		AppHarness.waitUntil("the reason", () -> text(screen, R.id.paymentFailedInfoTextView).contains(app().getString(R.string.payment_failed_client_cancel)));
		assertEquals(CardPayState.STATUS_CLIENT_CANCEL, account.paymentState(jobId).getInt("status"));
	}

	@Test
	public void cardPayStateUpdatePushMovesTheScreenOn() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		CardPayActivity screen = payScreen();

		// accepted elsewhere (the rider's other device); the server tells this one by a push
		account.acceptPayment(jobId);
		JSONObject state = account.paymentState(jobId);
		// Payload fields are strings: action names the update, and job_id and ts identify the
		// state; ts is the server state's own timestamp after the acceptance.
		Bundle push = new Bundle();
		push.putString("action", "cardpay_state_update");
		push.putString("job_id", Long.toString(jobId));
		push.putString("ts", Long.toString(state.getLong("timestamp")));
		push(push);

		waitForFragment(screen, CardPayProcessingFragment.class);
	}

	@Test
	public void stateUpdatePushThatIsNotNewerLoadsNothing() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.rideByCard(account.registerCard(GatewayId.STRIPE.getId()));
		CardPayActivity screen = payScreen();
		// Timestamp of the state the app already holds for this job.
		long known = app().getPaymentManager().getState(jobId).timestamp;

		account.acceptPayment(jobId);
		Bundle push = new Bundle();
		push.putString("action", "cardpay_state_update");
		push.putString("job_id", Long.toString(jobId));
		// The same timestamp as the one known, so the push is not newer and the app must ignore
		// it, though the server state has changed.
		push.putString("ts", Long.toString(known));
		push(push);
		AppHarness.idle();

		// The app's own state is still requested, so nothing was fetched.
		assertEquals(CardPayState.STATUS_REQUESTED, app().getPaymentManager().getState(jobId).status);
		assertTrue(current(screen) instanceof CardPayRequestFragment);
	}

	@Test
	public void paymentsScreenListsWaitingReceiptsAndFailedAndOpensThem() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = signedIn();
		// Three rides on one card: one accepted and settled with charges approved, one denied, and
		// one left waiting.
		long card = account.registerCard(GatewayId.STRIPE.getId());
		long paid = account.rideByCard(card);
		account.acceptPayment(paid);
		AppHarness.server().setChargesApproved(true);
		account.settleCharge(paid);
		long denied = account.rideByCard(card);
		account.denyPayment(denied);
		long waiting = account.rideByCard(card);

		// Opens the payments screen by its card payments label.
		clickText(main, app().getString(R.string.card_payments));
		AppHarness.waitUntil("the payments screen", () -> current(main) instanceof PaymentsFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		PaymentsFragment.MyPaymentsPagerAdapter pages = (PaymentsFragment.MyPaymentsPagerAdapter) pager.getAdapter();

		// Each list shows jobs as "#" plus the id. Pages are polled, since the pager builds them
		// and the lists load after.
		AppHarness.waitUntil("the waiting list", () -> listTexts(pages.getItem(PaymentsFragment.INT_PAGE_PAYMENTS), R.id.paymentsListView).contains("#" + waiting));
		// The payments page is the one shown first.
		assertEquals(PaymentsFragment.INT_PAGE_PAYMENTS, pager.getCurrentItem());
		pager.setCurrentItem(PaymentsFragment.INT_PAGE_RECEIPTS);
		AppHarness.waitUntil("the receipts list", () -> listTexts(pages.getItem(PaymentsFragment.INT_PAGE_RECEIPTS), R.id.receiptsListView).contains("#" + paid));
		pager.setCurrentItem(PaymentsFragment.INT_PAGE_FAILED);
		AppHarness.waitUntil("the failed list", () -> listTexts(pages.getItem(PaymentsFragment.INT_PAGE_FAILED), R.id.receiptsListView).contains("#" + denied));
		// A denied payment is listed only on the failed page, not among receipts.
		assertTrue(!listTexts(pages.getItem(PaymentsFragment.INT_PAGE_RECEIPTS), R.id.receiptsListView).contains("#" + denied));

		pager.setCurrentItem(PaymentsFragment.INT_PAGE_PAYMENTS);
		// idle lets the pager lay out the page before its row is clicked.
		AppHarness.idle();
		clickText(main, "#" + waiting);
		// Clicking a waiting row starts CardPayActivity with its job id and the
		// receipt-confirmation flag set.
		Intent opened = waitForStarted(CardPayActivity.class);
		assertEquals(waiting, opened.getLongExtra(CardPayActivity.EXTRA_JOB_ID, 0));
		assertTrue(opened.getBooleanExtra(CardPayActivity.EXTRA_RECEIPT_CONFIRMATION, false));

		pager.setCurrentItem(PaymentsFragment.INT_PAGE_RECEIPTS);
		AppHarness.idle();
		clickText(main, "#" + paid);
		opened = waitForStarted(CardPayActivity.class);
		assertEquals(paid, opened.getLongExtra(CardPayActivity.EXTRA_JOB_ID, 0));
		// Built from the recorded intent, since Robolectric only records the start of an activity.
		CardPayActivity receipt = Robolectric.buildActivity(CardPayActivity.class, opened).setup().get();
		waitForFragment(receipt, CardPayReceiptFragment.class);
		AppHarness.waitUntil("the receipt", () -> text(receipt, R.id.paymentTokenTextView).startsWith("ch_"));
	}

	@Test
	public void aReceiptRowReusedForAnotherReceiptShowsNoOpeningOverlay() {
		Activity main = AppHarness.launch();
		// Binds row 0, starts its opening overlay, then rebinds the same holder to row 1; the
		// overlay must not carry over.
		ReceiptListRecyclerAdapter adapter = new ReceiptListRecyclerAdapter(main);
		List<JobCardPayMeta> receipts = new ArrayList<JobCardPayMeta>();
		for (long jobId = 1; jobId <= 2; jobId++) {
			JobCardPayMeta receipt = new JobCardPayMeta();
			receipt.job_id = jobId;
			receipt.currency = "CAD";
			receipts.add(receipt);
		}
		adapter.setCardReceipts(receipts);
		// A bare FrameLayout serves as parent, and 0 is passed as view type.
		RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
		adapter.onBindViewHolder(row, 0);
		((ReceiptListRecyclerAdapter$CardRequestViewHolder) row).startLoading();

		adapter.onBindViewHolder(row, 1);

		assertEquals(View.GONE, row.itemView.findViewById(R.id.openingView).getVisibility());
	}

	@Test
	public void jobUpdatePushOpensTheAppOnTheRideTracker() throws Exception {
		AppHarness.launch();
		StandinAccount account = signedIn();
		long jobId = account.bookRide();

		// the stand-in sends a vehicle and tells the app by a push
		assertTrue(AppHarness.server().advanceJob(jobId));
		receivePushes();

		Notification notification = shadowOf(notificationManager()).getNotification(JOB_NOTIFICATION);
		assertNotNull("no ride notification", notification);
		// The notification's intent carries the ride's id under the jobid extra.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(jobId, open.getLongExtra("jobid", 0));
		// The main activity built from that intent is expected to open on the ride tracker.
		CyriDorBase screen = Robolectric.buildActivity(CyriDorBase.class, open).setup().get();
		AppHarness.waitUntil("the ride tracker", () -> current(screen) instanceof RideTrackerFragment);
	}

	@Test
	public void alertPushShowsItsTitleAndMessage() throws Exception {
		AppHarness.launch();

		Bundle push = new Bundle();
		// A message push carries its title and message as extras, and the app is expected to show
		// them through DialogActivity.
		push.putString("action", "message");
		push.putString("title", "Road works");
		push.putString("message", "Main Street is closed tonight.");
		push(push);

		Intent shown = waitForStarted(DialogActivity.class);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
		AppHarness.idle();
		// The dialog's texts are read from the fragment tagged "dialog".
		DialogFragment fragment = (DialogFragment) dialog.getSupportFragmentManager().findFragmentByTag("dialog");
		assertNotNull("no dialog", fragment);
		List<String> texts = Screens.texts(fragment.getView());
		assertTrue(texts.toString(), texts.contains("Road works"));
		assertTrue(texts.toString(), texts.contains("Main Street is closed tonight."));
	}

	// ------------------------------------------------------------------ helpers

	private static com.cyridor.app.base.CyriDorAppBase app() {
		return AppHarness.app();
	}

	private static NotificationManager notificationManager() {
		// The notification manager whose shadow keeps posted notifications by id.
		return (NotificationManager) Screens.context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Opens the pay-in-taxi screen the way the notification does. */
	private static CardPayActivity openPayScreen(Notification notification) {
		assertNotNull("no payment notification", notification);
		// getSavedIntent gives the intent that the notification's PendingIntent would start.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification must target CardPayActivity, so a wrong target fails here rather than
		// later.
		assertEquals(CardPayActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, as a launch would.
		CardPayActivity screen = Robolectric.buildActivity(CardPayActivity.class, intent).setup().get();
		AppHarness.idle();
		return screen;
	}

	/** The push and the pay screen with the request on it. */
	private static CardPayActivity payScreen() {
		// Delivers the pending pushes, so the payment notification exists before it is read.
		receivePushes();
		CardPayActivity screen = openPayScreen(shadowOf(notificationManager()).getNotification(PAYMENT_NOTIFICATION));
		waitForText(screen, R.id.companyTextView, COMPANY);
		return screen;
	}

	/** Taps a button of the pay screen and answers its confirmation with yes. */
	private static void confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		AppHarness.idle();
		// The latest AlertDialog is the confirmation that the tap just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no confirmation", dialog);
		// The positive button is yes; idle then runs what it started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/**
	 * Accepts, which opens the security code screen; enters the code there. Returns the intent
	 * that opened it and its result.
	 */
	private static Intent[] enterSecurityCode(CardPayActivity screen, String code) {
		// Subscribed before accepting, so the processor-data event is not missed.
		final List<Integer> events = listenToPayments();
		confirm(screen, R.id.acceptButton);
		// The start is taken from the pay screen's shadow, where Robolectric recorded it.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PaymentSecurityCodeActivity.class.getName(), asked.getComponent().getClassName());
		PaymentSecurityCodeActivity csc = Robolectric.buildActivity(PaymentSecurityCodeActivity.class, asked).setup().get();
		// The code is typed only after the payment manager reports the processor data.
		AppHarness.waitUntil("the gateway's key", () -> events.contains(PaymentManager.EVENT_PROCESSOR_DATA_SUCCESS));
		((EditText) csc.findViewById(R.id.activity_payment_security_code_edit_text)).setText(code);
		csc.findViewById(R.id.activity_payment_security_code_confirm).performClick();
		// Confirming must finish the code screen with RESULT_OK and a result holding both csc and
		// secret extras.
		assertTrue(csc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(csc).getResultCode());
		Intent result = shadowOf(csc).getResultIntent();
		assertNotNull(result.getStringExtra("csc"));
		assertNotNull(result.getStringExtra("secret"));
		return new Intent[] { asked, result };
	}

	private static List<Integer> listenToPayments() {
		final List<Integer> events = new ArrayList<>();
		// Records each event type the payment manager publishes from now on; callers poll the list
		// with waitUntil.
		app().getPaymentManager().subscribe((eventType, ref) -> events.add(eventType));
		return events;
	}

	/** The texts of a page's list, when the page and its list are shown. */
	private static List<String> listTexts(Fragment page, int listId) {
		// Pages the pager has not created yet have no view, so an empty list lets waitUntil try
		// again.
		View list = page.getView() != null ? page.getView().findViewById(listId) : null;
		return list instanceof RecyclerView ? Screens.texts(list) : new ArrayList<String>();
	}
}
