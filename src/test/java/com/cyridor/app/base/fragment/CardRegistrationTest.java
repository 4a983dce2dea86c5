package com.cyridor.app.base.fragment;

import static com.cyridor.app.base.fragment.BookingFlowSteps.card;
import static com.cyridor.app.steps.Screens.dialogShown;
import static com.cyridor.app.steps.Screens.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvivio.android.service.PMService;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.datatypes.ridepoint.PickedLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.taxisaintjean.app.R;
import com.mobile.connect.service.PWConnectService;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Card registration and removal from the app's start, signed in, against the server stand-in and
 * the card gateways' stand-ins: the provider's processor number picks the gateway, the booking
 * flow's payment dialog opens the register-card dialog, and my account lists and removes the cards.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardRegistrationTest {
	/** The stand-in's first company ("Centreville Taxi"), whose card processor the tests set. */
	private static final int COMPANY = 1;
	private static final String COMPANY_NAME = "Centreville Taxi";
	private static final Coords PICK_UP = new Coords(-73.5654, 45.4999);
	private static final Coords DROP_OFF = new Coords(-73.5686, 45.5044);

	private static final String VISA = "4111 1111 1111 1111";
	private static final String SHOWN_VISA = "XXXX XXXX XXXX 1111";

	/**
	 * The stand-in's companies start with Stripe (3); each test sets its own and puts Stripe back.
	 * The answers to the app's last requests are let in first: the app's HTTP senders live as long
	 * as the JVM, and one whose answer never reaches the app's main thread would stay busy.
	 */
	@After
	public void restoreProcessor() throws InterruptedException {
		// Ten rounds of running the main looper with 30 ms pauses give answers from the HTTP
		// senders' threads about 300 ms to arrive and be handled.
		for (int i = 0; i < 10; i++) {
			AppHarness.idle();
			Thread.sleep(30);
		}
		// This runs after a failed test too, so the next test's company starts on processor 3
		// again.
		AppHarness.server().setCardProcessor(COMPANY, 3);
	}

	@Test
	public void registersACardThroughEway() throws Exception {
		registersACardThrough(2);
	}

	@Test
	public void registersACardThroughPayuWithAnIdentification() throws Exception {
		registersACardThrough(5);
	}

	@Test
	public void registersACardThroughConekta() throws Exception {
		registersACardThrough(7);
	}

	@Test
	public void registersACardThroughConekta2() throws Exception {
		registersACardThrough(12);
	}

	@Test
	public void registersACardThroughDatacom() throws Exception {
		registersACardThrough(13);
	}

	@Test
	public void registersACardThroughPeach() throws Exception {
		registersACardThrough(9);
	}

	@Test
	public void registersACardThroughBelvivio() throws Exception {
		registersACardThrough(1);
	}

	@Test
	public void registersACardThroughTheCompanysOwnGatewayAsTheStandinStarts() throws Exception {
		// Stripe (3), the company's gateway from the start: nothing is set
		registersACard(3);
	}

	@Test
	public void aCardFailingTheAppsChecksIsRefusedBeforeAnyCall() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		// Taken before the dialog opens, so any gateway call made by a refused submit shows as a
		// difference.
		int callsBefore = AppHarness.server().gatewayCalls();

		// A number that fails its check digit, an expiry that has passed, a security code too short.
		View dialog = openRegisterCardDialog(activity);
		fillCard(dialog, "4111 1111 1111 1112", "Rita Rider", "01/20", "12");
		tap(dialog.findViewById(R.id.submitButton));
		// The errors are read only once the button is enabled again, after the checks have run.
		AppHarness.waitUntil("the submit button back", () -> dialog.findViewById(R.id.submitButton).isEnabled());

		assertEquals(activity.getString(R.string.card_number_invalid_number), error(dialog, R.id.cardnumberEditText));
		assertEquals(activity.getString(R.string.card_date_invalid_date), error(dialog, R.id.expdateEditText));
		assertEquals(activity.getString(R.string.card_cvv_invalid_number), error(dialog, R.id.cvvEditText));
		// The holder name is valid, so only the three bad fields carry an error.
		assertNull(error(dialog, R.id.cardholderEditText));
		assertEquals("no gateway was asked", callsBefore, AppHarness.server().gatewayCalls());
		assertEquals(0, account.call("payment", "getregisteredcard", new JSONObject()).getJSONArray("cards").length());
		assertTrue(AppHarness.app().getPaymentManager().getRegisteredCards().isEmpty());

		// Mended, the same card goes through.
		fillCard(dialog, VISA, "Rita Rider", "12/35", "123");
		tap(dialog.findViewById(R.id.submitButton));
		AppHarness.waitUntil("the registered card", () -> AppHarness.app().getPaymentManager().getRegisteredCards().size() == 1);
		// This asserts only that the gateway was called, not how many calls one registration
		// takes.
		assertTrue(AppHarness.server().gatewayCalls() > callsBefore);
	}

	@Test
	public void aCardIsRegisteredOnlyWithTheTermsAccepted() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		int callsBefore = AppHarness.server().gatewayCalls();

		View dialog = openRegisterCardDialog(activity);
		fillCard(dialog, VISA, "Rita Rider", "12/35", "123");
		((CompoundButton) dialog.findViewById(R.id.paymentTermsCheckBox)).setChecked(false);
		tap(dialog.findViewById(R.id.submitButton));

		// There is no wait here: without the terms the button is still enabled right after the
		// tap, and no call has reached a gateway.
		assertTrue(dialog.findViewById(R.id.submitButton).isEnabled());
		assertEquals(callsBefore, AppHarness.server().gatewayCalls());
		assertTrue(AppHarness.app().getPaymentManager().getRegisteredCards().isEmpty());
	}

	@Test
	public void aCardOfABrandTheGatewayDoesNotTakeIsRefused() throws Exception {
		// The app checks the number against the brands the gateway takes: Conekta takes no Discover.
		StandinAccount account = StandinAccount.register(AppHarness.server());
		// This is set before startBooking, so the providers it loads already carry processor 7.
		AppHarness.server().setCardProcessor(COMPANY, 7);
		FragmentActivity activity = startBooking(account);

		View dialog = openRegisterCardDialog(activity);
		// The number differs from the accepted ones only in its brand, so the brand is the only
		// thing that can refuse it.
		fillCard(dialog, "6011 1111 1111 1117", "Rita Rider", "12/35", "123");
		tap(dialog.findViewById(R.id.submitButton));
		AppHarness.waitUntil("the submit button back", () -> dialog.findViewById(R.id.submitButton).isEnabled());

		assertEquals(activity.getString(R.string.card_not_supported), error(dialog, R.id.cardnumberEditText));
		assertEquals(0, account.call("payment", "getregisteredcard", new JSONObject()).getJSONArray("cards").length());
	}

	@Test
	public void removingACardAfterConfirmingTakesItOffTheList() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		account.registerCard(3);
		FragmentActivity activity = startBooking(account);
		AppHarness.waitUntil("the card from the stand-in", () -> AppHarness.app().getPaymentManager().getRegisteredCards().size() == 1);

		ListView list = openCardList(activity);
		View row = waitForRowShowing(list, "XXXX XXXX XXXX 4242");

		// No keeps the card.
		tap(row.findViewById(R.id.card_list_delete_button));
		// The delete button opens a confirmation, and the latest AlertDialog is that one.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.card_unregister_confirmation), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		assertEquals(1, account.call("payment", "getregisteredcard", new JSONObject()).getJSONArray("cards").length());

		// Yes removes it from the stand-in and from the list.
		tap(row.findViewById(R.id.card_list_delete_button));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitUntil("the card gone", () -> AppHarness.app().getPaymentManager().getRegisteredCards().isEmpty());
		// The app's list empties before the view updates, so the looper is run once more before
		// the visibilities are read.
		AppHarness.idle();
		assertEquals(0, account.call("payment", "getregisteredcard", new JSONObject()).getJSONArray("cards").length());
		assertEquals(View.GONE, list.getVisibility());
		View message = ((View) list.getParent()).findViewById(R.id.noCardsMessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.card_no_cards), ((TextView) message).getText().toString());
	}

	// ------------------------------------------------------------------ the job

	/** The job below, with the company set to take cards through this gateway. */
	private void registersACardThrough(int processor) throws Exception {
		// This is set before the account and the activity start, so the provider list loaded in
		// startBooking carries this processor.
		AppHarness.server().setCardProcessor(COMPANY, processor);
		registersACard(processor);
	}

	/**
	 * The rider picks the company, chooses to pay by card, has no card for it yet and registers
	 * one in the dialog that opens; the stand-in keeps it and my account lists it.
	 */
	private void registersACard(int processor) throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		// This checks that the app took the processor from the provider list, so the run is not
		// going through another gateway.
		assertEquals(processor, AppHarness.app().getBookingManager().getProviderListItem().mCardPayProcessor);

		View dialog = openRegisterCardDialog(activity);
		View idCard = dialog.findViewById(R.id.idCardLinearLayout);
		// Only processor 5 shows the identification fields; every other processor must keep them
		// gone.
		if (processor == 5) {
			// PayU asks for an identification; a short one is refused.
			assertEquals(View.VISIBLE, idCard.getVisibility());
			Spinner type = (Spinner) dialog.findViewById(R.id.idCardTypeSpinner);
			type.setSelection(1);
			type(dialog, R.id.idCardEditText, "AB12");
			// The card is valid, so the error read below comes from the four-character
			// identification alone.
			fillCard(dialog, VISA, "Rita Rider", "12/35", "123");
			tap(dialog.findViewById(R.id.submitButton));
			AppHarness.waitUntil("the submit button back", () -> dialog.findViewById(R.id.submitButton).isEnabled());
			assertEquals(activity.getString(R.string._card_id_card_error), error(dialog, R.id.idCardEditText));
			type(dialog, R.id.idCardEditText, "AB123456");
		} else {
			assertEquals(View.GONE, idCard.getVisibility());
		}
		// This runs for every processor; for 5 it fills the same card again after the
		// identification is mended.
		fillCard(dialog, VISA, "Rita Rider", "12/35", "123");
		tap(dialog.findViewById(R.id.submitButton));

		AppHarness.waitUntil("the registered card", () -> AppHarness.app().getPaymentManager().getRegisteredCards().size() == 1);
		// The wait above leaves exactly one card, at index 0.
		ClientCard card = AppHarness.app().getPaymentManager().getRegisteredCards().get(0);
		assertEquals(processor, card.processor);
		assertEquals(PaymentMethodManager.PaymentMethod.CARD,
				AppHarness.app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod());
		// The dialog may still be closing after the card is stored, so it is waited for rather
		// than asserted.
		AppHarness.waitUntil("the dialog closed", () -> !dialogShown(activity, "PaymentRegisterCardDialogFragment"));

		JSONArray held = account.call("payment", "getregisteredcard", new JSONObject()).getJSONArray("cards");
		assertEquals(1, held.length());
		assertEquals(processor, held.getJSONObject(0).getInt("processor"));
		// Peach and Belvivio register the card for every company (-1), the others for the chosen one.
		boolean anyCompany = processor == 9 || processor == 1;
		assertEquals(anyCompany ? -1 : COMPANY, held.getJSONObject(0).getInt("company_id"));
		assertTrue(held.getJSONObject(0).getString("masked_number").endsWith("1111"));
		assertEquals("visa", held.getJSONObject(0).getString("brand"));

		// The card list of my account, reloaded from the stand-in.
		AppHarness.app().getPaymentManager().getRegisteredCards().clear();
		AppHarness.app().getPaymentManager().getRegisteredCardsFromServer();
		ListView list = openCardList(activity);
		View row = waitForRowShowing(list, SHOWN_VISA);
		// The company name is asserted only for a card bound to one company.
		if (!anyCompany) {
			assertEquals(COMPANY_NAME, text(row, R.id.card_list_item_company_name));
		}
		assertEquals(activity.getString(R.string.fa_cc_visa), text(row, R.id.card_list_item_type));
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.noCardsMessage).getVisibility());
	}

	// ------------------------------------------------------------------ steps

	/**
	 * The app started and signed in with the account, the route set from Central Station to City
	 * Hall, the stand-in's providers loaded and the test company chosen.
	 */
	private static FragmentActivity startBooking(StandinAccount account) {
		FragmentActivity activity = (FragmentActivity) AppHarness.launch();
		// This is done right after launch, before any step that reaches a gateway's SDK.
		bindServices();
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(R.string.Sign_in));
		assertNotNull("the sign-in row", row);
		tap(row);
		type(activity.getWindow().getDecorView(), R.id.emailEditText, account.email);
		type(activity.getWindow().getDecorView(), R.id.passwordEditText, StandinAccount.PASSWORD);
		tap(activity.findViewById(R.id.createAccountButton));
		AppHarness.waitUntil("the booking flow", () -> AppHarness.app().getClientSessionManager().isSessionOpen() && top(activity) instanceof BookingFlowFragmentNew);

		AppHarness.app().getBookingManager().setRidePointFrom(place(PICK_UP, StandinAccount.PICK_UP));
		AppHarness.app().getBookingManager().setRidePointTo(place(DROP_OFF, StandinAccount.DROP_OFF));
		AppHarness.waitUntil("the providers of the route", () -> AppHarness.app().getProviderManager().getProviderList().getStatus() == 0
				&& AppHarness.app().getProviderManager().getProviderList().getItems().size() == 2
				&& !AppHarness.app().getProviderManager().getProviderCapacities().isLoading()
				&& AppHarness.app().getBookingManager().getVehicleType() != null);

		tap(card(activity, BookingCardType.COMPANY));
		View companies = dialogView(activity, "dialog");
		RecyclerView list = (RecyclerView) companies.findViewById(R.id.dialog_booking_company_recyclerview);
		AppHarness.waitUntil("the companies of the route", () -> findText(list, COMPANY_NAME) != null);
		tap(findText(list, COMPANY_NAME));
		tap(companies.findViewById(R.id.dialog_booking_extra_dialog));
		// The payment method stays null until the chosen company's methods arrive, and
		// openRegisterCardDialog needs them.
		AppHarness.waitUntil("the company's payment methods",
				() -> AppHarness.app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() != null);
		return activity;
	}

	/**
	 * As Android does for an installed app: the manifest's network permissions are granted, and the
	 * gateways' SDK services of the app (Peach's PWConnectService, Belvivio's PMService) bind to
	 * their own binders; Robolectric grants no permission and binds a service only to the binder a
	 * test names, so the app's own services are created here and their binders handed out.
	 */
	private static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		PWConnectService peach = Robolectric.setupService(PWConnectService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PWConnectService.class),
				new ComponentName(app, PWConnectService.class), peach.onBind(new Intent(app, PWConnectService.class)));
		PMService belvivio = Robolectric.setupService(PMService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PMService.class),
				new ComponentName(app, PMService.class), belvivio.onBind(new Intent(app, PMService.class)));
	}

	/** Pay by card from the booking flow's payment dialog; with no card yet, the register dialog opens. */
	private static View openRegisterCardDialog(FragmentActivity activity) {
		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		// The current-method row reads cash or card depending on the company's default; either one
		// opens the method chooser.
		View current = findText(payment, activity.getString(R.string.payment_pay_with_cash));
		if (current == null) {
			current = findText(payment, activity.getString(R.string.payment_pay_with_card));
		}
		tap(current);
		View methods = dialogView(activity, "PaymentPaymentMethodDialogFragment");
		tap(findText(methods, activity.getString(R.string.payment_pay_with_card)));
		tap(methods.findViewById(R.id.dialog_booking_payment_method_button_ok));
		// The register dialog opens only because the rider has no card for this company.
		AppHarness.waitUntil("the register card dialog", () -> dialogShown(activity, "PaymentRegisterCardDialogFragment"));
		return dialogView(activity, "PaymentRegisterCardDialogFragment");
	}

	private static void fillCard(View dialog, String number, String holder, String expiry, String csc) {
		type(dialog, R.id.cardnumberEditText, number);
		type(dialog, R.id.cardholderEditText, holder);
		type(dialog, R.id.expdateEditText, expiry);
		type(dialog, R.id.cvvEditText, csc);
		((CompoundButton) dialog.findViewById(R.id.paymentTermsCheckBox)).setChecked(true);
	}

	/** My account, with its card list. */
	private static ListView openCardList(FragmentActivity activity) {
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(R.string.My_account));
		assertNotNull("the my account row", row);
		tap(row);
		// The fragment's view is null until it is created, so both the fragment and its view are
		// checked on every poll.
		AppHarness.waitUntil("the card list", () -> cardMenu(activity) != null && cardMenu(activity).getView() != null);
		return (ListView) cardMenu(activity).getView().findViewById(R.id.cardList);
	}

	private static CardMenuFragment cardMenu(FragmentActivity activity) {
		// Pending fragment transactions run first, so a fragment just added is listed.
		AppHarness.idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// isAdded skips a fragment the manager still lists after it was removed.
			if (f instanceof CardMenuFragment && f.isAdded()) {
				return (CardMenuFragment) f;
			}
		}
		return null;
	}

	private static View waitForRowShowing(ListView list, String text) {
		// The row is kept in a one-element array because the lambda can only capture effectively
		// final locals.
		View[] row = new View[1];
		AppHarness.waitUntil("a card row showing " + text, () -> {
			// Rows exist only after layout, so each poll measures the list at 480 px wide and its
			// layout-param height and lays it out, which binds rows from new adapter data.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().height, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
			for (int i = 0; i < list.getChildCount(); i++) {
				if (findText(list.getChildAt(i), text) != null) {
					row[0] = list.getChildAt(i);
					// A matching row counts only while the list itself is shown.
					return list.getVisibility() == View.VISIBLE;
				}
			}
			return false;
		});
		return row[0];
	}

	private static PickedLocation place(Coords coords, String street) {
		Address address = new Address(Locale.CANADA);
		address.setAddressLine(0, street);
		address.setAddressLine(1, "Centreville");
		address.setLatitude(coords.lat);
		address.setLongitude(coords.lon);
		PickedLocation location = new PickedLocation(coords);
		location.setAddress(address);
		return location;
	}


	private static Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}



	private static String error(View root, int id) {
		CharSequence error = ((EditText) root.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		// A missing view or a non-TextView gives "", so the assertions compare values instead of
		// throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private static void type(View root, int id, String text) {
		EditText field = (EditText) root.findViewById(id);
		assertNotNull("field " + root.getResources().getResourceEntryName(id), field);
		field.setText(text);
	}

	/** Clicks the view, or the nearest ancestor that takes clicks. */
	private static void tap(View view) {
		assertNotNull(view);
		View target = view;
		// The walk stops at a view with a click listener, at a CompoundButton (which toggles on
		// click without one), or at the root.
		while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// performClick returns false when nothing handles the click, so a tap on an inert view
		// fails the test.
		assertTrue("something to tap at " + view, target.performClick());
		// The looper runs so that the work posted by the click is done before the next step.
		AppHarness.idle();
	}

	/** The first shown TextView under root with exactly this text. */
	private static View findText(View root, String text) {
		// Hidden subtrees are skipped, so text in a gone row or a hidden dialog never matches.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts; children are searched depth-first, in
		// child order.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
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
