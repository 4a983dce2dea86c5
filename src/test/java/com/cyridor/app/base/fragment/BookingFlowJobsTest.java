/*
 * Each test starts through startBooking: launch, sign in from the drawer with a freshly registered
 * account, set the pick-up (and the drop-off when one is given), then wait until the route's
 * providers, capacities and vehicle type are loaded. From there the test drives the booking cards
 * and their dialogs. It finds views by id or by exact text, acts with the tap, type and slide
 * helpers, and polls AppHarness.waitUntil for anything the app loads asynchronously. Finally it
 * checks the booking model, the card texts, or the job as the harness server stored it.
 */
package com.cyridor.app.base.fragment;

import static com.cyridor.app.base.fragment.BookingFlowSteps.card;
import static com.cyridor.app.steps.Screens.dialogShown;
import static com.cyridor.app.steps.Screens.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.BookingFlowCompanyDialogFragment;
import com.cyridor.app.base.dialog.BookingReceiptRateFragment;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.BookingManager$WhenMode;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.app.steps.Screens;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.datatypes.ridepoint.PickedLocation;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixBounds;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The booking flow's jobs from the app's start, signed in, against the server stand-in's providers:
 * vehicle type and company, booking for later, extras and information, payment method, promo code
 * and e-ticket, the estimated price (and the receipt and card payment that ask for it), booking,
 * a ride booked for later, the flight number of a pick-up at the airport, billing to a business
 * account, hailing a shown vehicle, the error outside the service area, and continue jumping to
 * the first card still to fill.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BookingFlowJobsTest {
	/** Pick-up and drop-off of the rides: the stand-in's Central Station and City Hall. */
	private static final Coords PICK_UP = new Coords(-73.5654, 45.4999);
	/**
	 * Used only by the two fare tests, since they need a destination for a price.
	 */
	private static final Coords DROP_OFF = new Coords(-73.5686, 45.5044);
	/** A pick-up some 300 km from the stand-in's city, outside its service area. */
	private static final Coords FAR_AWAY = new Coords(-70.0, 46.8);
	/** A pick-up at the stand-in's International Airport. */
	private static final Coords AIRPORT = new Coords(-73.7467, 45.4209);

	/**
	 * Runs before every test, so a test that changes the scale, as the hail-cancel test does with
	 * 0.5, does not pass its scale on to the next test.
	 */
	@Before
	public void standInClock() {
		AppHarness.server().setTimeScale(10);
	}

	@After
	public void endTheRides() {
		// JUnit runs this after every test, failed ones included, so the rides a test booked are
		// ended before the next test books or hails on the same server.
		AppHarness.endRides();
	}

	@Test
	public void theRoutesProvidersAndVehicleTypesShowAndOneOfEachIsChosen() throws Exception {
		FragmentActivity activity = startBooking();

		// The vehicle types sit in the extras dialog and load asynchronously, hence the wait for
		// one type before the others are checked.
		tap(card(activity, BookingCardType.EXTRA));
		View extras = dialogView(activity, "dialog");
		RecyclerView types = (RecyclerView) extras.findViewById(R.id.vehicleTypeRecyclerView);
		AppHarness.waitUntil("the vehicle types", () -> findText(types, "Van") != null);
		assertNotNull(findText(types, "Sedan"));
		assertNotNull(findText(types, "Accessible"));
		tap(findText(types, "Van"));
		// This id is the dialog's confirm button; the company dialog uses the same id.
		tap(extras.findViewById(R.id.dialog_booking_extra_dialog));
		// Both the booking model and the card text must show the choice.
		assertEquals("Van", bookings().getVehicleType().name);
		assertEquals("Van", text(card(activity, BookingCardType.EXTRA), R.id.booking_flow_card_extra_text_view_vehicle_type));

		// The stand-in has two companies on the route; the branded app lists its own only.
		assertEquals(2, app().getProviderManager().getProviderList().getItems().size());
		tap(card(activity, BookingCardType.COMPANY));
		View companies = dialogView(activity, "dialog");
		RecyclerView list = (RecyclerView) companies.findViewById(R.id.dialog_booking_company_recyclerview);
		AppHarness.waitUntil("the company of the route", () -> findText(list, "Centreville Taxi") != null);
		// The null lookup shows that the second company is left out of the dialog, even though the
		// manager holds it.
		assertNull(findText(list, "Harbour Cabs"));
		tap(findText(list, "Centreville Taxi"));
		tap(companies.findViewById(R.id.dialog_booking_extra_dialog));

		assertEquals("Centreville Taxi", bookings().getProviderListItem().mProvider.mName);
		assertEquals("Centreville Taxi", text(card(activity, BookingCardType.COMPANY), R.id.booking_flow_card_company));
	}

	@Test
	public void aTimeLessThanFifteenMinutesAheadIsMovedOnAndTheRideIsBookedForLater() throws Exception {
		FragmentActivity activity = startBooking();
		// Five minutes ahead, below the fifteen-minute minimum the dialog enforces.
		long tooSoon = System.currentTimeMillis() + 5 * 60 * 1000L;
		bookings().setWhenMode(BookingManager$WhenMode.LATER);
		bookings().getWhen().setTimeInMillis(tooSoon);

		tap(card(activity, BookingCardType.TIME));
		View when = dialogView(activity, "dialog");
		assertTrue(((CompoundButton) when.findViewById(R.id.laterRadioButton)).isChecked());
		// earliest is read a moment after the dialog took its own clock reading. The check relies
		// on both formatting to the same text.
		long earliest = System.currentTimeMillis() + 15 * 60 * 1000L;
		assertEquals(TimeFormatter.jobWhenStringTime(earliest), text(when, R.id.timeTextView));
		tap(when.findViewById(R.id.booking_flow_when_dialog_ok));

		assertTrue(bookings().isLater());
		// The one-minute slack accepts a stored time a little before earliest. For example, with
		// earliest at 12:15:30, a stored 12:15:00 still passes.
		assertTrue("booked at least 14 minutes ahead", bookings().getWhen().getTimeInMillis() >= earliest - 60 * 1000L);
		assertEquals(TimeFormatter.jobWhenStringTime(bookings().getWhen().getTimeInMillis()),
				text(card(activity, BookingCardType.TIME), R.id.booking_flow_card_text_view_time));
	}

	@Test
	public void passengersBagsAndTheInformationForTheDriverAreFilledIn() throws Exception {
		FragmentActivity activity = startBooking();

		tap(card(activity, BookingCardType.EXTRA));
		View extras = dialogView(activity, "dialog");
		slide(extras, R.id.passengerAmountSeekBar, 2);
		slide(extras, R.id.bagAmountSeekBar, 2);
		// The passenger label is checked inside the dialog before OK, then again on the card after
		// it.
		assertEquals("3", text(extras, R.id.passengerAmountTextView));
		tap(extras.findViewById(R.id.dialog_booking_extra_dialog));
		assertEquals(3, bookings().getPassengers());
		assertEquals(2, bookings().getBags());
		assertEquals("3", text(card(activity, BookingCardType.EXTRA), R.id.booking_flow_card_extra_text_view_passenger_count));

		// The pick-up information opens from a view inside the route card and is stored as
		// pickupInfo, apart from the general info of the INFO card.
		tap(card(activity, BookingCardType.ROUTE).findViewById(R.id.booking_flow_card_route_pickup_information));
		View pickupInfo = dialogView(activity, "dialog");
		type(pickupInfo, R.id.dialog_booking_info_edit_text, "Door B");
		tap(pickupInfo.findViewById(R.id.dialog_booking_info_ok_button));
		assertEquals("Door B", bookings().getPickupInfo());

		tap(card(activity, BookingCardType.INFO));
		View info = dialogView(activity, "dialog");
		type(info, R.id.dialog_booking_info_edit_text, "Two children");
		// The title counts the typed characters against 140: "Two children" is 12 characters,
		// hence "(12/140)".
		assertEquals(activity.getString(R.string.Enter_extra_information) + " (12/140)", text(info, R.id.dialog_booking_info_title_text));
		tap(info.findViewById(R.id.dialog_booking_info_ok_button));
		assertEquals("Two children", bookings().getInfo());
		assertEquals("Two children", text(card(activity, BookingCardType.INFO), R.id.booking_flow_card_info_text));
	}

	@Test
	public void aPaymentMethodIsChosenInThePaymentDialog() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		// Registers a card for the account on the server, so the app can find it after signing in.
		account.registerCard(3);
		FragmentActivity activity = startBooking(account);
		chooseCompany(activity, "Centreville Taxi");
		// The registered cards must reach the app before card payment is chosen; otherwise
		// choosing card opens the card registration instead, as the next test shows.
		AppHarness.waitUntil("the registered card", () -> app().getPaymentManager().getRegisteredCards().size() > 0);

		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		// The method row shows the current method's label, cash at this point; tapping it opens
		// the list of methods.
		tap(findText(payment, activity.getString(R.string.payment_pay_with_cash)));
		View methods = dialogView(activity, "PaymentPaymentMethodDialogFragment");
		tap(findText(methods, activity.getString(R.string.payment_pay_with_card)));
		tap(methods.findViewById(R.id.dialog_booking_payment_method_button_ok));

		assertEquals(PaymentMethodManager.PaymentMethod.CARD, app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod());
		// The payment dialog stays open under the list and must now show the card label.
		assertNotNull(findText(payment, activity.getString(R.string.payment_pay_with_card)));
		tap(payment.findViewById(R.id.dialog_booking_payment_button_ok));
		assertEquals(activity.getString(R.string.payment_pay_with_card), text(card(activity, BookingCardType.PAYMENT), R.id.booking_flow_card_payment_text_view_payment_method));
	}

	@Test
	public void cardPaymentWithoutARegisteredCardOpensTheCardRegistration() throws Exception {
		FragmentActivity activity = startBooking();
		chooseCompany(activity, "Centreville Taxi");

		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		tap(findText(payment, activity.getString(R.string.payment_pay_with_cash)));
		View methods = dialogView(activity, "PaymentPaymentMethodDialogFragment");
		tap(findText(methods, activity.getString(R.string.payment_pay_with_card)));
		tap(methods.findViewById(R.id.dialog_booking_payment_method_button_ok));

		// With no card registered, choosing card opens the registration dialog, and the selection
		// stays at cash.
		assertTrue(dialogShown(activity, "PaymentRegisterCardDialogFragment"));
		assertEquals(PaymentMethodManager.PaymentMethod.CASH, app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod());
	}

	@Test
	public void aPromoCodeIsAppliedThroughTheVoucherDialogs() throws Exception {
		// The promo code row shows in the branded app, for the branded company's promo codes.
		FragmentActivity activity = startBooking();
		assertTrue(CyriDorAppSettings.isBranded);
		chooseCompany(activity, "Centreville Taxi");

		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		// The promo code row appears only after an asynchronous load, so it is polled for.
		AppHarness.waitUntil("the promo code row", () -> findText(payment, activity.getString(R.string.Promo_code)) != null);
		tap(findText(payment, activity.getString(R.string.Promo_code)));
		AppHarness.waitUntil("the vouchers", () -> dialogShown(activity, "VoucherDialog"));
		View vouchers = dialogView(activity, "VoucherDialog");
		tap(vouchers.findViewById(R.id.dialog_booking_vouchers_button_add_promo_code));
		View redeem = dialogView(activity, "PromoCodeDialog");
		type(redeem, R.id.dialog_booking_voucher_redeem_edit_text_promo_code, "WELCOME10");
		tap(redeem.findViewById(R.id.dialog_booking_voucher_redeem_ok_button));
		// The redeem dialog closes once the server has accepted the code, so its closing is what
		// the wait tracks.
		AppHarness.waitUntil("the claimed voucher", () -> !dialogShown(activity, "PromoCodeDialog"));
		tap(vouchers.findViewById(R.id.dialog_booking_vouchers_button_ok));

		assertEquals("Welcome", bookings().getSelectedVoucher().label);
		tap(payment.findViewById(R.id.dialog_booking_payment_button_ok));
		String details = text(card(activity, BookingCardType.PAYMENT), R.id.booking_flow_card_payment_text_view_payment_method_details);
		// The card's details line shows the voucher's label and discount, for example "Promo code:
		// Welcome (10%)".
		assertTrue(details, details.contains(activity.getString(R.string.Promo_code) + ": Welcome (10%)"));
	}

	@Test
	public void anETicketCodeIsValidatedBeforeItIsUsed() throws Exception {
		FragmentActivity activity = startBooking();
		chooseCompany(activity, "Centreville Taxi");

		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		tap(findText(payment, activity.getString(R.string.E_ticket)));
		View eticket = dialogView(activity, "ETicketDialog");

		// A code the server does not know must raise the no-result alert and leave the booking
		// without an e-ticket.
		type(eticket, R.id.dialog_booking_eticket_edit_text_eticket_code, "NOPE42");
		tap(eticket.findViewById(R.id.dialog_booking_eticket_button_confirm));
		String noMatch = activity.getString(R.string.e_no_result);
		AppHarness.waitUntil("the e-ticket error", () -> noMatch.equals(shownAlertMessage()));
		assertNull(bookings().getEticketCode());
		// Dismissed so the old alert no longer sits over the dialog during the second try.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(eticket, R.id.dialog_booking_eticket_edit_text_eticket_code, "ET1002");
		tap(eticket.findViewById(R.id.dialog_booking_eticket_button_confirm));
		AppHarness.waitUntil("the validated e-ticket", () -> "ET1002".equals(bookings().getEticketCode()));
		// The payment dialog shows the validated code in single quotes.
		assertNotNull(findText(payment, "'ET1002'"));
		tap(payment.findViewById(R.id.dialog_booking_payment_button_ok));
		String details = text(card(activity, BookingCardType.PAYMENT), R.id.booking_flow_card_payment_text_view_payment_method_details);
		assertTrue(details, details.contains(activity.getString(R.string.E_ticket) + " 'ET1002'"));
	}

	@Test
	public void theEstimatedPriceIsTheStandInsFareForTheQuery() throws Exception {
		// The fare needs the destination: the ride goes to City Hall.
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()), DROP_OFF);
		chooseCompany(activity, "Centreville Taxi");

		ProviderManager$ProviderListItem provider = bookings().getProviderListItem();
		assertNotNull("the stand-in's fare", provider.mFare);
		assertTrue(provider.mFare.mPrice > 0);
		// The expected text is an empty prefix, then the currency, then the price to two decimals.
		// For example, CAD and 12.5 give " CAD 12.50", with a leading space from the empty "%s".
		String expected = String.format("%s %s %.2f", "", provider.mFare.mCurrency, provider.mFare.mPrice);
		// The card updates after the fare arrives, so its text is polled until it matches.
		AppHarness.waitUntil("the price", () -> expected.equals(text(card(activity, BookingCardType.ESTIMATED_PRICE), R.id.booking_flow_card_estimated_price_price)));
		assertEquals("CAD", provider.mFare.mCurrency);
	}

	@Test
	public void theReceiptAndTheCardPayScreenAskForTheEstimatedFare() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		account.registerCard(3);
		FragmentActivity activity = startBooking(account, DROP_OFF);
		chooseCompany(activity, "Centreville Taxi");
		AppHarness.waitUntil("the registered card", () -> app().getPaymentManager().getRegisteredCards().size() > 0);
		// Chooses card payment and closes the payment dialog with OK before booking.
		tap(choosePaymentMethod(activity, activity.getString(R.string.payment_pay_with_card)).findViewById(R.id.dialog_booking_payment_button_ok));
		// The fare is formatted as the receipt and the pay screen show it: 12.5 becomes "12.50".
		String fare = String.format("%.2f", bookings().getProviderListItem().mFare.mPrice);

		long jobId = confirm(activity);
		// advanceJob returns true while the ride has steps left, so the empty loop drives it to
		// its end.
		while (AppHarness.server().advanceJob(jobId)) {
			// the ride to its end, where the company asks for the card payment
		}

		AppHarness.waitUntil("the receipt", () -> top(activity) instanceof BookingReceiptRateFragment && top(activity).getView() != null);
		Screens.waitForText(top(activity).getView(), fare);
		// From the receipt, the card payments entry leads to a list where the ride shows as "#"
		// plus its job id.
		Screens.clickText(activity, activity.getString(R.string.card_payments));
		Screens.waitForText(activity.getWindow().getDecorView(), "#" + jobId);
		Screens.clickText(activity, "#" + jobId);
		// Robolectric records a started activity instead of running it. The test takes the
		// recorded intent, builds CardPayActivity from it and runs its lifecycle with setup.
		CardPayActivity pay = Robolectric.buildActivity(CardPayActivity.class, Screens.waitForStarted(CardPayActivity.class)).setup().get();
		// The pay screen must ask for the same fare, shown as "CAD " followed by the amount.
		Screens.waitForText(pay, R.id.amountTextView, "CAD " + fare);
	}

	@Test
	public void aRideBookedForLaterIsHeldForItsTimeAndItsArrivalCountsFromIt() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		// Tomorrow at exactly 07:40:00.000. Zeroing the seconds and milliseconds keeps the exact
		// == comparisons below and the "07:40" on the tracker predictable.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 7);
		tomorrow.set(Calendar.MINUTE, 40);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		long when = tomorrow.getTimeInMillis();
		bookings().setWhenMode(BookingManager$WhenMode.LATER);
		bookings().getWhen().setTimeInMillis(when);
		tap(card(activity, BookingCardType.TIME));
		tap(dialogView(activity, "dialog").findViewById(R.id.booking_flow_when_dialog_ok));

		// Waits until the provider list offers the company a slot at exactly the booked time.
		AppHarness.waitUntil("the company's slot at the booked time", () -> bookings().getProviderListItem() != null
				&& bookings().getProviderListItem().mSlot != null && bookings().getProviderListItem().mSlot.mEwhen == when);
		// The arrival shown on the company card counts from the provider list's reference time.
		// For example, a booking 10 hours after the reference shows durationToString(36000).
		long reference = app().getProviderManager().getProviderList().getReferenceTime();
		assertEquals(TimeFormatter.durationToString((int) ((when - reference) / 1000)),
				text(card(activity, BookingCardType.COMPANY), R.id.booking_flow_card_company_content_estimated_arrival_text));
		long jobId = confirm(activity);

		View tracker = top(activity).getView();
		AppHarness.waitUntil("the booked time on the tracker", () -> "07:40".equals(text(tracker, R.id.fragment_track_ride_pane_time)));
		// The job is read back from the server through the account's booker call. Both its
		// scheduled time and its estimated time must equal the booked time.
		ClientJob job = new ClientJob(account.call("booker", "job", new JSONObject().put("id", jobId)).getJSONObject("job"));
		assertEquals(when, job.mScheduledWhen);
		assertEquals(when, job.mAccount.mEstimatedWhen);
	}

	@Test
	public void aPickUpAtTheAirportNeedsTheFlightNumberAndTheRideCarriesIt() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		// A pick-up at the airport makes the company require a flight number, so confirm stays
		// hidden until that requirement is filled in.
		bookings().setRidePointFrom(place(AIRPORT, "975 Airport Boulevard", "Centreville"));
		AppHarness.waitUntil("the company's requirements", () -> bookings().getProviderListItem() != null
				&& bookings().getProviderListItem().mReqs != null);
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_booking_flow_button_confirm).getVisibility());

		// A number made only of spaces still leads to a refusal, which shows as the unknown-error
		// alert.
		enterFlightNumber(activity, "   ");
		tap(activity.findViewById(R.id.fragment_booking_flow_button_confirm));
		String refused = activity.getString(R.string.booker_error_unknown);
		AppHarness.waitUntil("the refusal", () -> refused.equals(shownAlertMessage()));
		// Dismissed so the next booking attempt starts with no alert on screen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		enterFlightNumber(activity, "AC 870");
		long jobId = confirm(activity);
		ClientJob job = new ClientJob(account.call("booker", "job", new JSONObject().put("id", jobId)).getJSONObject("job"));
		// The flight number is stored in the job's extra tags under nodes, from, flight.
		assertEquals("AC 870", job.getExtra().getJsonTags().getJSONObject("nodes").getJSONObject("from").getString("flight"));
		// the vehicle is free again for the next rides
	}

	@Test
	public void aRideBilledToTheCompanysAccountNeedsACostCodeOfTheAccount() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		// Adds a business account for the same email whose requirement names the cost_code field
		// and lists CC-100 and CC-200. The test shows that a code outside that list is refused.
		int accountId = AppHarness.server().addAccount(account.email, 1, "Acme Consulting",
				"[{\"g\":1,\"t\":1,\"f\":\"extra.acc_extra.cost_code\",\"p\":[\"CC-100\",\"CC-200\"]}]");
		FragmentActivity activity = startBooking(account);
		chooseCompany(activity, "Centreville Taxi");
		View payment = choosePaymentMethod(activity, activity.getString(R.string.payment_billing));
		// Choosing billing opens the account requirements dialog, which takes CC-999 without
		// complaint and selects BILL; the refusal comes only on confirm.
		enterCostCode(activity, "CC-999");
		assertEquals(PaymentMethodManager.PaymentMethod.BILL, app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod());
		tap(payment.findViewById(R.id.dialog_booking_payment_button_ok));

		// Confirm must fail with the invalid-field toast and reopen the requirements dialog for a
		// new code.
		tap(activity.findViewById(R.id.fragment_booking_flow_button_confirm));
		AppHarness.waitUntil("the account's requirements asked again", () -> dialogShown(activity, "PaymentAccountRequirementsDialogFragment"));
		assertEquals(activity.getString(R.string.booker_error_invalid_field), ShadowToast.getTextOfLatestToast());

		enterCostCode(activity, "CC-200");
		long jobId = confirm(activity);
		ClientJob job = new ClientJob(account.call("booker", "job", new JSONObject().put("id", jobId)).getJSONObject("job"));
		// The booked job must be billed to the new account with the chosen code.
		assertEquals(accountId, job.mAccount.mAccountId);
		assertEquals("CC-200", job.getExtra().getJsonClientAccountExtra().getString("cost_code"));
	}

	@Test
	public void confirmBooksTheRideAndTheTrackerOpens() throws Exception {
		FragmentActivity activity = startBooking();
		chooseCompany(activity, "Centreville Taxi");
		// Counting jobs before the tap proves that exactly one job is added.
		int before = AppHarness.server().jobIds().size();
		View confirm = activity.findViewById(R.id.fragment_booking_flow_button_confirm);
		// Confirm appears only once the booking is complete, so its visibility is polled before
		// the tap.
		AppHarness.waitUntil("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);

		tap(confirm);

		AppHarness.waitUntil("the ride tracker", () -> top(activity) instanceof RideTrackerFragment);
		assertEquals(before + 1, AppHarness.server().jobIds().size());
		// The booking is cleared for the next one.
		assertNull(bookings().getRidePointFrom().getLocation());

		// Back leaves the tracker for my bookings, and the toolbar's button opens the drawer again.
		activity.onBackPressed();
		AppHarness.waitUntil("my bookings", () -> top(activity) instanceof MyBookingsFragment);
		// The drawer is closed first, so that opening it afterwards has to come from the toolbar
		// button.
		Screens.closeDrawer(activity);
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
		// Every ImageButton child of the toolbar is tapped; the drawer button is found this way,
		// without an id.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				tap(toolbar.getChildAt(i));
			}
		}
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Each poll calls computeScroll to step the drawer's settling; isDrawerOpen turns true
		// only once the drawer has finished opening.
		AppHarness.waitUntil("the drawer open", () -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(GravityCompat.START);
		});
	}

	@Test
	public void hailingAShownVehicleWaitsForTheDriverAndOpensTheRideOnAccept() throws Exception {
		FragmentActivity activity = startBooking();
		VehicleItem vehicle = shownVehicle();
		selectVehicle(activity, vehicle);

		tap(activity.findViewById(R.id.fragment_booking_flow_button_confirm));

		AppHarness.waitUntil("the wait for the driver", () -> dialogShown(activity, "HailWaitForDriverResponseDialog"));
		View wait = dialogView(activity, "HailWaitForDriverResponseDialog");
		// While the driver has not answered, the pending layout is shown; the result layout
		// replaces it later.
		assertEquals(View.VISIBLE, wait.findViewById(R.id.hail_wait_pending_layout).getVisibility());
		AppHarness.waitUntil("the driver's answer", () -> wait.findViewById(R.id.hail_wait_result_layout).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.Success_x_), text(wait, R.id.hail_wait_result_text));
		AppHarness.waitUntil("the ride's tracker", () -> top(activity) instanceof RideTrackerFragment);
		// The tracker must show a job that the server really holds.
		assertTrue(AppHarness.server().jobIds().contains(((RideTrackerFragment) top(activity)).mJobId));
		// OK on the result closes the wait dialog.
		tap(wait.findViewById(R.id.hail_wait_ok_button));
		assertTrue(!dialogShown(activity, "HailWaitForDriverResponseDialog"));
	}

	@Test
	public void hailingAShownVehicleEndsWhenTheRiderCancels() throws Exception {
		FragmentActivity activity = startBooking();
		AppHarness.server().setTimeScale(0.5);
		selectVehicle(activity, shownVehicle());

		tap(activity.findViewById(R.id.fragment_booking_flow_button_confirm));
		AppHarness.waitUntil("the wait for the driver", () -> dialogShown(activity, "HailWaitForDriverResponseDialog"));
		View wait = dialogView(activity, "HailWaitForDriverResponseDialog");
		tap(wait.findViewById(R.id.hail_wait_pending_cancel_button));

		// Cancelling ends the offer: the result must start with the failure text and name the
		// rider's cancel.
		AppHarness.waitUntil("the end of the offer", () -> wait.findViewById(R.id.hail_wait_result_layout).getVisibility() == View.VISIBLE);
		String result = text(wait, R.id.hail_wait_result_text);
		assertTrue(result, result.startsWith(activity.getString(R.string.Failed)));
		assertTrue(result, result.contains(activity.getString(R.string.offer_reply_clientcancel)));
	}

	@Test
	public void aBookingOutsideTheServiceAreaShowsTheAppsError() throws Exception {
		FragmentActivity activity = startBooking();
		// The vehicle is picked while the pick-up is still near the station; only then is the
		// pick-up moved outside the service area.
		VehicleItem vehicle = shownVehicle();
		bookings().setRidePointFrom(place(FAR_AWAY, "1 Faraway Road", "Elsewhere"));
		selectVehicle(activity, vehicle);

		tap(activity.findViewById(R.id.fragment_booking_flow_button_confirm));

		String unknown = activity.getString(R.string.booker_error_unknown);
		AppHarness.waitUntil("the booking error", () -> unknown.equals(shownAlertMessage()));
		// No wait dialog may appear, and the booking flow stays on screen.
		assertTrue(!dialogShown(activity, "HailWaitForDriverResponseDialog"));
		assertTrue(top(activity) instanceof BookingFlowFragmentNew);
	}

	@Test
	public void continueWithACardUnmetOpensThatCard() throws Exception {
		FragmentActivity activity = startBooking();
		// the branded build picks its own company; the rider's choice is taken back
		bookings().setCompanyPidx(0, 0);
		AppHarness.idle();
		View continueButton = activity.findViewById(R.id.fragment_booking_flow_button_continue);
		// With the company taken back, continue shows in place of confirm.
		assertEquals(View.VISIBLE, continueButton.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_booking_flow_button_confirm).getVisibility());

		tap(continueButton);

		// Continue opens the dialog of the first unmet card, here the company.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BookingFlowCompanyDialogFragment);
	}

	// ---------------------------------------------------------------------------------------------

	private static CyriDorAppBase app() {
		return AppHarness.app();
	}

	private static BookingManager bookings() {
		return app().getBookingManager();
	}

	private static FragmentActivity startBooking() throws Exception {
		// Each call registers a fresh account, so tests share no session, cards or business
		// accounts.
		return startBooking(StandinAccount.register(AppHarness.server()));
	}

	private static FragmentActivity startBooking(StandinAccount account) {
		return startBooking(account, null);
	}

	/**
	 * The app started and signed in with the account, which opens the booking flow; the pick-up set
	 * at Central Station (a destination is not required; a given one is set first, so that the
	 * providers are asked for the whole route), and the stand-in's providers and vehicle types
	 * loaded.
	 */
	private static FragmentActivity startBooking(StandinAccount account, Coords dropOff) {
		FragmentActivity activity = (FragmentActivity) AppHarness.launch();
		// The sign-in form is reached through its drawer row, found by text.
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(R.string.Sign_in));
		assertNotNull("the sign-in row", row);
		tap(row);
		type(activity.getWindow().getDecorView(), R.id.emailEditText, account.email);
		type(activity.getWindow().getDecorView(), R.id.passwordEditText, StandinAccount.PASSWORD);
		// The sign-in form's submit button carries the id createAccountButton.
		tap(activity.findViewById(R.id.createAccountButton));
		// Both conditions are needed: an open session, and the booking flow in the container.
		AppHarness.waitUntil("the booking flow", () -> app().getClientSessionManager().isSessionOpen() && top(activity) instanceof BookingFlowFragmentNew);

		if (dropOff != null) {
			bookings().setRidePointTo(place(dropOff, StandinAccount.DROP_OFF, "Centreville"));
		}
		bookings().setRidePointFrom(place(PICK_UP, StandinAccount.PICK_UP, "Centreville"));
		// Status 0, exactly two providers, finished capacities and a chosen vehicle type are the
		// preconditions the tests build on, for example the company choice and the vehicle list.
		AppHarness.waitUntil("the providers of the pick-up", () -> app().getProviderManager().getProviderList().getStatus() == 0
				&& app().getProviderManager().getProviderList().getItems().size() == 2
				&& !app().getProviderManager().getProviderCapacities().isLoading()
				&& bookings().getVehicleType() != null);
		return activity;
	}

	private static PickedLocation place(Coords coords, String street, String city) {
		// The Address carries a street line, a city line and the same coordinates as the
		// PickedLocation, as a picked place would.
		Address address = new Address(Locale.CANADA);
		address.setAddressLine(0, street);
		address.setAddressLine(1, city);
		address.setLatitude(coords.lat);
		address.setLongitude(coords.lon);
		PickedLocation location = new PickedLocation(coords);
		location.setAddress(address);
		return location;
	}

	private static void chooseCompany(FragmentActivity activity, String name) {
		tap(card(activity, BookingCardType.COMPANY));
		View companies = dialogView(activity, "dialog");
		RecyclerView list = (RecyclerView) companies.findViewById(R.id.dialog_booking_company_recyclerview);
		AppHarness.waitUntil("the companies of the route", () -> findText(list, name) != null);
		tap(findText(list, name));
		tap(companies.findViewById(R.id.dialog_booking_extra_dialog));
		// Choosing a company loads its payment methods; the wait ensures that the payment dialog
		// has a current method.
		AppHarness.waitUntil("the company's payment methods", () -> app().getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() != null);
	}

	/** Picks a method in the payment dialog's list of methods; the payment dialog, still open. */
	private static View choosePaymentMethod(FragmentActivity activity, String method) {
		tap(card(activity, BookingCardType.PAYMENT));
		View payment = dialogView(activity, "dialog");
		// Precondition: the current method is cash, because its label is the row that opens the
		// method list.
		tap(findText(payment, activity.getString(R.string.payment_pay_with_cash)));
		View methods = dialogView(activity, "PaymentPaymentMethodDialogFragment");
		tap(findText(methods, method));
		tap(methods.findViewById(R.id.dialog_booking_payment_method_button_ok));
		return payment;
	}

	/** Taps confirm; the id of the ride booked, once its tracker is open. */
	private static long confirm(FragmentActivity activity) {
		View confirm = activity.findViewById(R.id.fragment_booking_flow_button_confirm);
		AppHarness.waitUntil("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);
		tap(confirm);
		AppHarness.waitUntil("the ride tracker", () -> top(activity) instanceof RideTrackerFragment && top(activity).getView() != null);
		List<Long> ids = AppHarness.server().jobIds();
		// Takes the last job id, on the assumption that the server lists jobs in booking order and
		// that nothing else booked in between.
		return ids.get(ids.size() - 1);
	}

	private static void enterFlightNumber(FragmentActivity activity, String flight) {
		tap(card(activity, BookingCardType.REQUIREMENTS));
		View dialog = dialogView(activity, "dialog");
		// The requirement for the pick-up is entered in the "from" field of the requirements
		// dialog.
		type(dialog, R.id.dialog_booking_requirements_edit_text_from, flight);
		tap(dialog.findViewById(R.id.dialog_booking_requirements_ok_button));
	}

	private static void enterCostCode(FragmentActivity activity, String costCode) {
		View dialog = dialogView(activity, "PaymentAccountRequirementsDialogFragment");
		type(dialog, R.id.edit_text_requirement_cost_code, costCode);
		tap(dialog.findViewById(R.id.button_ok));
	}

	/** A vehicle the live service shows around the pick-up, as the map has it. */
	private static VehicleItem shownVehicle() {
		FixBounds bounds = new FixBounds();
		// A box of 0.05 degrees on each side of the pick-up: longitudes -73.6154 to -73.5154 and
		// latitudes 45.4499 to 45.5499.
		bounds.mMin = new FixCoords(PICK_UP.lon - 0.05, PICK_UP.lat - 0.05);
		bounds.mMax = new FixCoords(PICK_UP.lon + 0.05, PICK_UP.lat + 0.05);
		app().getLiveManager().setBounds(bounds);
		app().getLiveManager().activate();
		// A one-element array, because the lambda can only assign into effectively final locals.
		VehicleItem[] item = new VehicleItem[1];
		AppHarness.waitUntil("the vehicles on the map", () -> {
			// Earlier rides of the test run took the vehicles nearest the pick-up; the farthest
			// one shown is the likeliest to be free.
			double farthest = -1;
			for (VehicleLocation location : app().getLiveManager().getVehicleLocations()) {
				VehicleInfo info = app().getLiveManager().getVehicleInfo(location.mCompanyId, location.mVehicleId);
				// Waiting goes on until every shown vehicle's info has loaded, so a vehicle
				// without info is never returned.
				if (info == null) {
					return false;
				}
				double dLon = location.mLocation.toCoords().lon - PICK_UP.lon;
				double dLat = location.mLocation.toCoords().lat - PICK_UP.lat;
				// Squared degree distances are enough for ordering. For example, dLon 0.03 and
				// dLat 0.04 give 0.0025, which beats 0.0016.
				if (dLon * dLon + dLat * dLat > farthest) {
					farthest = dLon * dLon + dLat * dLat;
					item[0] = new VehicleItem();
					item[0].vehicleInfo = info;
					item[0].location = location.mLocation;
				}
			}
			return item[0] != null;
		});
		// The live updates are switched off once a vehicle has been picked.
		app().getLiveManager().deactivate();
		return item[0];
	}

	/** Selects the vehicle in the booking flow's vehicle details, as a tap on it on the map does. */
	private static void selectVehicle(FragmentActivity activity, VehicleItem vehicle) {
		BookingFlowFragmentNew flow = (BookingFlowFragmentNew) top(activity);
		// Calls the flow's alert directly instead of tapping the vehicle on the map.
		flow.showVehicleSelectionAlert(vehicle);
		AppHarness.idle();
		android.support.v7.app.AlertDialog alert = null;
		// Keeps the last shown AppCompat alert that has the select button, so other dialogs on
		// screen are skipped.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()
					&& d.findViewById(R.id.alert_dialog_vehicle_selection_button_select) != null) {
				alert = (android.support.v7.app.AlertDialog) d;
			}
		}
		assertNotNull("the vehicle details", alert);
		assertEquals("#" + vehicle.vehicleInfo.mNum, text(alert.findViewById(R.id.alert_dialog_vehicle_selection_text_view_vehicleid)));
		tap(alert.findViewById(R.id.alert_dialog_vehicle_selection_button_select));
		// The selection is compared by uid, because the flow holds its own VehicleItem.
		assertEquals(vehicle.vehicleInfo.mUid, bookings().getSelectedVehicle().vehicleInfo.mUid);
		View confirm = activity.findViewById(R.id.fragment_booking_flow_button_confirm);
		AppHarness.waitUntil("the confirm button", () -> confirm.getVisibility() == View.VISIBLE);
		assertEquals("#" + vehicle.vehicleInfo.mNum, text(card(activity, BookingCardType.SELECTED_VEHICLE), R.id.booking_flow_card_selected_vehicle_text_view_vehicle_id));
	}


	private static Fragment top(FragmentActivity activity) {
		// The screen in front is whatever fragment sits in the container view.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}



	/** The message of the alert dialog on screen, or null. */
	private static String shownAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is itself an AlertDialog, so it is excluded to keep a loading spinner
		// from hiding the alert that is looked for.
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message != null ? message.getText().toString() : null;
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(View view) {
		assertNotNull(view);
		// The cast fails when the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	private static void type(View root, int id, String text) {
		EditText field = (EditText) root.findViewById(id);
		// The failure message names the field by its resource entry name rather than its number.
		assertNotNull("field " + root.getResources().getResourceEntryName(id), field);
		field.setText(text);
	}

	/** Moves the seek bar a number of steps to the right, as the arrow keys do. */
	private static void slide(View root, int id, int steps) {
		SeekBar bar = (SeekBar) root.findViewById(id);
		for (int i = 0; i < steps; i++) {
			// Key events go through the SeekBar's own key handling, one step per press, as arrow
			// keys would move it.
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		AppHarness.idle();
	}

	/** Clicks the view, or the nearest ancestor that takes clicks. */
	private static void tap(View view) {
		assertNotNull(view);
		View target = view;
		// Climbs from the view to the nearest ancestor with a click listener, or to a
		// CompoundButton, stopping at the view tree's root. For example, a label inside a list row
		// taps the row.
		while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// performClick must report a handled click, so a tap that reaches nothing fails the test.
		assertTrue("something to tap at " + view, target.performClick());
		AppHarness.idle();
	}

	/** The first shown TextView under root with exactly this text. */
	private static View findText(View root, String text) {
		// Hidden subtrees are skipped, so an invisible view with the same text never matches.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only exact text counts: "Van" does not match "Vans".
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Depth-first in child order: the first match in layout order wins.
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
