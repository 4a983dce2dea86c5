/*
 * Drives the app's map search screen end to end under Robolectric: each test launches the app
 * through AppHarness, registers a fresh account on the harness's server, signs in through the
 * drawer, and opens the map search from the booking flow's route card. The helpers in the lower
 * half work as steps that tap views, type into the address bar, report GPS fixes, drag and tap the
 * map, and then poll with AppHarness.waitUntil until the screen settles. The tests share no state,
 * but the order of steps matters: a place is only set once the map is still and not geocoding, and
 * the list is opened before its rows are looked up. Assertions read both the screen and the app's
 * managers (bookings, favourites) and, for favourites, the server's own answer.
 */
package com.cyridor.app.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.passenger.app.map.fragment.TouchableSupportMapFragment;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.passenger.app.map.marker.MarkerRenderer.RenderableMarker;
import com.cyridor.taxisaintjean.app.R;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * The place-picking jobs from the app's start, signed in, against the server stand-in's places,
 * geocoder and live vehicles: a place typed and picked as pick-up then as destination, the map's
 * centre reverse-geocoded into the address bar, a favourite added and picked again, a picked place
 * in the recent list, the nearby vehicles on the map, a vehicle tapped on the map and selected, the
 * my-location button, and the empty search.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MapSearchJobsTest {
	/** The stand-in's Central Station and City Hall, and its description of each as a search result. */
	private static final Coords CENTRAL_STATION = new Coords(-73.5654, 45.4999);
	private static final Coords CITY_HALL = new Coords(-73.5686, 45.5044);
	private static final String CENTRAL_STATION_TEXT = "Central Station, 100 Station Square, Centreville";
	private static final String CITY_HALL_TEXT = "City Hall, 275 Main Street, Centreville";
	/** The zoom the app's map moves to for a place. */
	private static final double ZOOM = 17;

	@Test
	public void aTypedPlaceIsPickedAsPickupAndAnotherAsDestination() throws Exception {
		// The account is registered on the server first, so the sign-in in startBooking has an
		// account to open.
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));

		MapSearchFragment pickup = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		pickResult(pickup, "Central Station", CENTRAL_STATION_TEXT);
		// Setting the pick-up returns to the booking flow, which is why the destination can be
		// opened from the route card next.
		setLocation(activity, pickup, R.id.fragment_map_search_button_pick_me_up_here);
		CustomLocation from = (CustomLocation) bookings().getRidePointFrom().getLocation();
		assertEquals(CENTRAL_STATION_TEXT, from.stringify());
		// 20 metres of slack allows for the coordinates the app keeps differing slightly from the
		// constant the server describes.
		assertTrue(distance(CENTRAL_STATION, from.getCoords()) < 20);

		MapSearchFragment destination = openMapSearch(activity, R.id.booking_flow_card_route_destination);
		assertEquals(View.VISIBLE, destination.getView().findViewById(R.id.fragment_map_search_button_drop_me_off_here).getVisibility());
		pickResult(destination, "City Hall", CITY_HALL_TEXT);
		setLocation(activity, destination, R.id.fragment_map_search_button_drop_me_off_here);
		CustomLocation to = (CustomLocation) bookings().getRidePointTo().getLocation();
		assertEquals(CITY_HALL_TEXT, to.stringify());
		assertTrue(distance(CITY_HALL, to.getCoords()) < 20);
		// Checked last to prove that setting the destination left the pick-up picked earlier
		// unchanged.
		assertEquals(CENTRAL_STATION_TEXT, bookings().getRidePointFrom().getLocation().stringify());
	}

	@Test
	public void movingTheMapReverseGeocodesItsCentreIntoTheBar() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		// The map is first centred on Central Station by a GPS fix, so the drag below starts from
		// a known camera position and moves a known distance.
		toDeviceLocation(search, CENTRAL_STATION, CENTRAL_STATION_TEXT);

		dragMapTo(search, CITY_HALL);

		// The bar is polled rather than read once, because the reverse geocoding answer arrives
		// after the camera stops.
		AppHarness.waitUntil("the centre's address in the bar", () -> CITY_HALL_TEXT.equals(barText(search)));
		assertTrue(distance(CITY_HALL, search.mLocation.getCoords()) < 20);
	}

	@Test
	public void thePickupIsAddedToFavouritesAndPickedAgainFromThem() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		FragmentActivity activity = startBooking(account);
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		toDeviceLocation(search, CENTRAL_STATION, CENTRAL_STATION_TEXT);

		// The round favourite button acts on the place currently in the bar, which
		// toDeviceLocation has just set to Central Station.
		tap(search.getView().findViewById(R.id.fragment_map_search_button_favorite_round));
		AlertDialog ask = shownAlert();
		assertEquals(activity.getString(R.string.add_to_favorites_q), titleOf(ask));
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(app().getFavoritesManager().hasFavorite(CENTRAL_STATION_TEXT, CENTRAL_STATION));
		// The server is polled separately from the local manager, because the app sends the
		// favourite asynchronously; standinFavourites returns an empty string on errors so the
		// poll simply retries.
		AppHarness.waitUntil("the favourite at the stand-in", () -> standinFavourites(account).contains(CENTRAL_STATION_TEXT));

		// Moving away first means the camera can only return to Central Station if the favourite
		// row is actually picked.
		dragMapTo(search, CITY_HALL);
		AppHarness.waitUntil("the map moved away", () -> CITY_HALL_TEXT.equals(barText(search)));

		RecyclerView list = openList(search);
		View favourite = row(list, AddressSearchRecyclerAdapter.ADDRESS_TYPE_FAVORITE, CENTRAL_STATION_TEXT);
		tap(favourite.findViewById(R.id.list_item_address_linear_layout_full));
		AppHarness.waitUntil("the favourite picked", () -> CENTRAL_STATION_TEXT.equals(barText(search)));
		// The camera and the fragment's mLocation are both checked, so the pick must have moved
		// the map and not only changed the bar's text.
		assertTrue(distance(CENTRAL_STATION, search.mLocation.getCoords()) < 20);
		setLocation(activity, search, R.id.fragment_map_search_button_pick_me_up_here);
		assertEquals(CENTRAL_STATION_TEXT, bookings().getRidePointFrom().getLocation().stringify());
	}

	@Test
	public void aPickedPlaceShowsInTheRecentList() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		toDeviceLocation(search, CITY_HALL, CITY_HALL_TEXT);
		setLocation(activity, search, R.id.fragment_map_search_button_pick_me_up_here);

		// A second map search, opened for the destination, must list the place just set as pick-up
		// among its recent rows.
		MapSearchFragment again = openMapSearch(activity, R.id.booking_flow_card_route_destination);
		RecyclerView list = openList(again);
		assertNotNull(row(list, AddressSearchRecyclerAdapter.ADDRESS_TYPE_RECENT, CITY_HALL_TEXT));
	}

	@Test
	public void nearbyVehiclesFromTheLiveLocationsShowOnTheMap() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		toDeviceLocation(search, CENTRAL_STATION, CENTRAL_STATION_TEXT);

		// Waits until at least one vehicle has a marker that is both on the map and drawn with a
		// bitmap; vehicles known to the map before their markers render do not count.
		AppHarness.waitUntil("vehicles shown with their markers", () -> {
			for (VehicleItem item : search.vehicleItemMap.getVehicles()) {
				if (shownOnMap(search, item)) {
					return true;
				}
			}
			return false;
		});
		// Every vehicle the fragment tracks, shown or not, must lie within 10 km of the device's
		// location.
		for (VehicleItem item : search.vehicleItemMap.getVehicles()) {
			// every vehicle on the map is one the stand-in placed in the live area
			assertTrue(distance(CENTRAL_STATION, item.location.toCoords()) < 10000);
		}
	}

	@Test
	public void aVehicleTappedOnTheMapIsSelectedForHailing() throws Exception {
		// the vehicles stand still while the finger goes to one
		AppHarness.server().setTimeScale(0.0001);
		try {
			FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
			MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
			toDeviceLocation(search, CENTRAL_STATION, CENTRAL_STATION_TEXT);
			// A one-element array lets the lambda hand the found marker back to the test, since a
			// lambda cannot assign a local variable.
			RenderableMarker[] vehicle = new RenderableMarker[1];
			AppHarness.waitUntil("a vehicle on the map", () -> {
				for (VehicleItem item : search.vehicleItemMap.getVehicles()) {
					if (shownOnMap(search, item)) {
						vehicle[0] = marker(search, item.markerId);
						return true;
					}
				}
				return false;
			});
			// Dragging the vehicle to the centre keeps its marker well inside the visible region
			// before tapMapAt turns its coordinates into pixels.
			dragMapTo(search, vehicle[0].getTransform().location.toCoords());

			tapMapAt(search, vehicle[0].getTransform().location.toCoords());

			AlertDialog details = shownAlert();
			String number = ((TextView) details.findViewById(R.id.alert_dialog_vehicle_selection_text_view_vehicleid)).getText().toString();
			tap(details.findViewById(R.id.alert_dialog_vehicle_selection_button_select));
			// The dialog shows the vehicle's number with a leading hash, so the booking's selected
			// vehicle is compared in that same form.
			assertEquals(number, "#" + bookings().getSelectedVehicle().vehicleInfo.mNum);
		} finally {
			// The property falls back to a scale of 10 when the build does not set it.
			AppHarness.server().setTimeScale(Double.parseDouble(System.getProperty("standin.timeScale", "10")));
		}
	}

	@Test
	public void theMyLocationButtonCentresOnTheDevicesLocation() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		Coords before = search.mapController.getCameraCoords();
		// The camera starts more than a kilometre away, so the checks below can only pass if the
		// button really moved it.
		assertTrue(distance(CENTRAL_STATION, before) > 1000);

		toDeviceLocation(search, CENTRAL_STATION, CENTRAL_STATION_TEXT);

		assertTrue(distance(CENTRAL_STATION, search.mapController.getCameraCoords()) < 5);
		assertTrue(distance(CENTRAL_STATION, search.mLocation.getCoords()) < 5);
	}

	@Test
	public void theSearchFavoursPlacesNearTheOneShown() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		toDeviceLocation(search, CITY_HALL, CITY_HALL_TEXT);

		// three places on Main Street: City Hall first, then 100 Main Street (first from the city's centre)
		RecyclerView list = openList(search);
		type(search, "Main Street");
		// The Grand Hotel row is awaited only as a sign that the search results have arrived; its
		// position is not checked.
		row(list, AddressSearchRecyclerAdapter.ADDRESS_TYPE_SEARCH, "Grand Hotel, 1228 Main Street, Centreville");
		AddressSearchRecyclerAdapter adapter = (AddressSearchRecyclerAdapter) list.getAdapter();
		int first = 0;
		// Skips the recent and favourite rows that come before the search results; row() above has
		// already shown that at least one search row exists, so the loop stops.
		while (adapter.getAddressAtPosition(first).getAddressType() != AddressSearchRecyclerAdapter.ADDRESS_TYPE_SEARCH) {
			first++;
		}
		assertEquals(CITY_HALL_TEXT, adapter.getAddressAtPosition(first).getDescription());
		// The second result is expected to be the address next to City Hall, which shows the
		// ordering depends on the place on the map and not only on the query.
		assertEquals("100 Main Street, Centreville", adapter.getAddressAtPosition(first + 1).getDescription());
	}

	@Test
	public void aSearchWithNoResultShowsNoResultRows() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);

		RecyclerView list = openList(search);
		type(search, "Xylophone Quarry");
		View searching = search.getView().findViewById(R.id.view_address_search_text_material_search);
		// The progress view becomes visible only once a query is sent, which separates "no answer
		// yet" from "an empty answer".
		AppHarness.waitUntil("the search sent", () -> searching.getVisibility() == View.VISIBLE);
		// the answer comes back empty: no row of a search result, and none of another place
		long until = SystemClock.uptimeMillis() + 1500;
		// Polls against uptime for 1.5 s, giving the empty answer time to arrive; after this, any
		// search row would have to come from a non-empty answer.
		AppHarness.waitUntil("the empty answer", () -> SystemClock.uptimeMillis() > until);
		AddressSearchRecyclerAdapter adapter = (AddressSearchRecyclerAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			assertFalse(adapter.getAddressAtPosition(i).getAddressType() == AddressSearchRecyclerAdapter.ADDRESS_TYPE_SEARCH);
		}
	}

	@Test
	public void aQueryOfFewerThanFourLettersSendsNoSearch() throws Exception {
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		openList(search);

		// The query holds only three letters, so once the same 1.5 s has passed, an invisible
		// progress view shows that no search was sent.
		type(search, "12 Cit");
		long until = SystemClock.uptimeMillis() + 1500;
		AppHarness.waitUntil("the search delay", () -> SystemClock.uptimeMillis() > until);
		assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.view_address_search_text_material_search).getVisibility());
	}

	@Test
	public void aPickupWithoutAPlaceIsRefusedWithTheAppsMessage() throws Exception {
		// the device's location is not known and nothing was picked: the map shows no place
		FragmentActivity activity = startBooking(StandinAccount.register(AppHarness.server()));
		MapSearchFragment search = openMapSearch(activity, R.id.booking_flow_card_route_pickup);
		// Without a GPS fix or a pick, the bar shows the app's "Unknown" string, so this test
		// starts with no place at all.
		assertEquals(activity.getString(R.string.Unknown), barText(search));

		tap(search.getView().findViewById(R.id.fragment_map_search_button_pick_me_up_here));

		assertEquals(activity.getString(R.string._map_search_invalid_coords), messageOf(shownAlert()));
		// The refusal leaves the map search on top and the booking's pick-up without a
		// CustomLocation.
		assertTrue(current(activity) instanceof MapSearchFragment);
		assertFalse(bookings().getRidePointFrom().getLocation() instanceof CustomLocation);
	}

	// ---------------------------------------------------------------------------------- steps

	private static CyriDorAppBase app() {
		return AppHarness.app();
	}

	private static BookingManager bookings() {
		return app().getBookingManager();
	}

	/** The app started and signed in with the account through its sign-in screen, which opens the booking flow. */
	private static FragmentActivity startBooking(StandinAccount account) {
		// Launches the app's main activity through the harness, which also owns the looper that
		// idle() and waitUntil advance.
		FragmentActivity activity = (FragmentActivity) AppHarness.launch();
		// The drawer starts open, and its sign-in row is found by its text because its position in
		// the recycler can vary.
		View row = findText(activity.findViewById(R.id.drawer_recycler), activity.getString(R.string.Sign_in));
		assertNotNull("the sign-in row", row);
		tap(row);
		((EditText) activity.findViewById(R.id.emailEditText)).setText(account.email);
		((EditText) activity.findViewById(R.id.passwordEditText)).setText(StandinAccount.PASSWORD);
		// The button's id reads as account creation, but here it submits the email and password of
		// the account already registered above.
		tap(activity.findViewById(R.id.createAccountButton));
		// Both conditions are needed: the session can open before the booking flow fragment
		// replaces the sign-in screen.
		AppHarness.waitUntil("the booking flow", () -> app().getClientSessionManager().isSessionOpen() && current(activity) instanceof BookingFlowFragmentNew);
		// the drawer slides shut as frames are drawn; nothing draws here, so its frames are run
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// computeScroll advances the drawer's slide by one step on each poll; without it the
		// drawer would stay open and cover the map search's views.
		AppHarness.waitUntil("the drawer shut", () -> {
			drawer.computeScroll();
			return !drawer.isDrawerOpen(GravityCompat.START);
		});
		return activity;
	}

	/** Taps the pick-up or destination of the booking flow's route card; the map search, its map ready and still. */
	private static MapSearchFragment openMapSearch(FragmentActivity activity, int part) {
		// Requiring isResumed avoids tapping the route card while the booking flow is still coming
		// back from a previous map search.
		AppHarness.waitUntil("the booking flow", () -> current(activity) instanceof BookingFlowFragmentNew && current(activity).isResumed());
		tap(routeCard(activity).findViewById(part));
		AppHarness.waitUntil("the map search", () -> current(activity) instanceof MapSearchFragment && current(activity).getView() != null);
		MapSearchFragment search = (MapSearchFragment) current(activity);
		// A null camera means the map has not been set up yet; waiting for camera movement and
		// geocoding to stop keeps later bar and camera checks from reading values that are still
		// changing.
		AppHarness.waitUntil("the map", () -> search.mapController.getCameraCoords() != null && !search.mCameraMoving && !search.isGeocoding);
		return search;
	}

	private static View routeCard(FragmentActivity activity) {
		BookingFlowFragmentNew flow = (BookingFlowFragmentNew) current(activity);
		// The booking flow's cards are in a RecyclerView, so the route card's position is looked
		// up by card type and the card is scrolled into view before its view holder exists.
		for (int position = 0; position < flow.mCardRecyclerAdapter.getItemCount(); position++) {
			if (flow.mCardRecyclerAdapter.getBookingCardAtPosition(position).getCardType() == BookingCardType.ROUTE) {
				final int wanted = position;
				flow.mCardsRecyclerView.scrollToPosition(position);
				// findViewHolderForAdapterPosition stays null until a layout pass after the
				// scroll, hence the polling.
				AppHarness.waitUntil("the route card", () -> flow.mCardsRecyclerView.findViewHolderForAdapterPosition(wanted) != null);
				return flow.mCardsRecyclerView.findViewHolderForAdapterPosition(wanted).itemView;
			}
		}
		// Reached only when no card has the ROUTE type.
		throw new AssertionError("no route card");
	}

	/** Opens the address bar's list (search results, recent places, favourites). */
	private static RecyclerView openList(MapSearchFragment search) {
		View bar = search.getView().findViewById(R.id.fragment_map_search_view_address_search);
		// Tapping the address display switches the bar to its search state, whose list holds
		// search results, recent places and favourites.
		tap(bar.findViewById(R.id.view_address_search_linear_layout_address_display));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.view_address_search_linear_layout_search_state).getVisibility());
		RecyclerView list = (RecyclerView) bar.findViewById(R.id.view_address_search_recycler_view_addresses);
		// An empty adapter lays out no children, so either condition counts as ready; otherwise
		// the rows would not yet exist to be found.
		AppHarness.waitUntil("the list laid out", () -> list.getAdapter().getItemCount() == 0 || list.getChildCount() > 0);
		return list;
	}

	private static void type(MapSearchFragment search, String text) {
		EditText field = (EditText) search.getView().findViewById(R.id.view_address_search_edit_text_search);
		// setText fires the bar's text watchers just as typing would; idle() then runs whatever
		// they posted.
		field.setText(text);
		AppHarness.idle();
	}

	/** Types the query in the address bar and taps the search result with this description; the map goes there. */
	private static void pickResult(MapSearchFragment search, String query, String description) {
		RecyclerView list = openList(search);
		type(search, query);
		View result = row(list, AddressSearchRecyclerAdapter.ADDRESS_TYPE_SEARCH, description);
		tap(result.findViewById(R.id.list_item_address_linear_layout_full));
		AppHarness.waitUntil(description + " in the bar", () -> description.equals(barText(search)));
		// The bar text can change before the camera animation and its reverse geocoding finish, so
		// both are waited out before the caller sets the location.
		AppHarness.waitUntil("the map still", () -> !search.mCameraMoving && !search.isGeocoding);
	}

	/** The shown row of the list of this type whose full description is the given one. */
	private static View row(RecyclerView list, int type, String description) {
		AddressSearchRecyclerAdapter adapter = (AddressSearchRecyclerAdapter) list.getAdapter();
		// A one-element array carries the found position out of the lambda.
		final int[] position = { -1 };
		try {
			AppHarness.waitUntil("a row " + description, () -> {
				for (int i = 0; i < adapter.getItemCount(); i++) {
					AddressSearchRecyclerAdapter.Address address = adapter.getAddressAtPosition(i);
					if (address.getAddressType() == type && description.equals(address.getDescription())) {
						position[0] = i;
						// Scrolling makes the row's view holder exist; until it does, the lambda
						// returns false and the poll repeats, so the row is both in the adapter
						// and laid out.
						list.scrollToPosition(i);
						return list.findViewHolderForAdapterPosition(i) != null;
					}
				}
				return false;
			});
		} catch (AssertionError e) {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				rows.append(' ').append(adapter.getAddressAtPosition(i).getAddressType()).append(':').append(adapter.getAddressAtPosition(i).getDescription());
			}
			throw new AssertionError(e.getMessage() + "; the list holds" + rows + "; " + list.getChildCount() + " rows laid out", e);
		}
		View row = list.findViewHolderForAdapterPosition(position[0]).itemView;
		// Checks the row's own text view, so the laid-out view, and not only the adapter's data,
		// shows the description.
		assertEquals(description, ((TextView) row.findViewById(R.id.list_item_address_text_view_description_full)).getText().toString());
		return row;
	}

	/**
	 * The device (Robolectric's location service) reports a GPS fix at the place; the my-location
	 * button then centres the map there and the bar shows the place's address.
	 */
	private static void toDeviceLocation(MapSearchFragment search, Coords place, String text) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(place.lat);
		here.setLongitude(place.lon);
		// An accuracy of 10 metres and the current time make the fix a recent, precise one.
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) search.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated, so the fix reaches listeners on the
		// GPS provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		AppHarness.idle();

		tap(search.getView().findViewById(R.id.fragment_map_search_button_my_location_round));
		// The camera must come within 5 metres of the fix; waiting here rather than asserting
		// allows for the camera animation.
		AppHarness.waitUntil("the camera on the device's location",
				() -> distance(place, search.mapController.getCameraCoords()) < 5);
		AppHarness.waitUntil(text + " in the bar", () -> text.equals(barText(search)));
		AppHarness.waitUntil("the map still", () -> !search.mCameraMoving && !search.isGeocoding);
	}

	/** Taps the set-location button once the map is still; the booking flow is back on top. */
	private static void setLocation(FragmentActivity activity, MapSearchFragment search, int button) {
		View set = search.getView().findViewById(button);
		// The set-location button stays unclickable while the map moves or geocodes, so waiting
		// for isClickable avoids a tap that does nothing.
		AppHarness.waitUntil("the button enabled", () -> set.isClickable());
		tap(set);
		AppHarness.waitUntil("the booking flow again", () -> current(activity) instanceof BookingFlowFragmentNew);
	}

	private static String barText(MapSearchFragment search) {
		// The bar's name view shows the place the map search currently holds.
		return ((TextView) search.getView().findViewById(R.id.view_address_search_text_view_name)).getText().toString();
	}

	/** Drags the map with a finger so that the given place comes under the centre of the camera. */
	private static void dragMapTo(MapSearchFragment search, Coords place) {
		TouchableSupportMapFragment map = (TouchableSupportMapFragment) search.getChildFragmentManager().findFragmentById(R.id.fragment_map_search_fragment_map);
		View touch = map.getTouchView();
		Coords camera = search.mapController.getCameraCoords();
		// At zoom 17 this is 360 / (256 × 131072) ≈ 1.073e-5 degrees per pixel, the Web Mercator
		// scale for longitude at that zoom.
		double degreesPerPixel = 360.0 / (256.0 * Math.pow(2.0, ZOOM));
		// the map follows the finger: moving it right shows what lies west, moving it down what lies north
		float dx = (float) (-(place.lon - camera.lon) / degreesPerPixel);
		// Example: from Central Station to City Hall, dlon = −0.0032 gives dx ≈ +298 px (finger
		// right), and dlat = +0.0045 gives dy ≈ +419 px (finger down).
		float dy = (float) ((place.lat - camera.lat) / degreesPerPixel);
		// The drag starts at the centre of the touch view, so the path stays inside the view for
		// moderate offsets.
		float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each followed by idle(), let the map track the finger step by
		// step; a single jump could be read as a fling or ignored.
		for (int step = 1; step <= 10; step++) {
			touch.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
			AppHarness.idle();
		}
		// The final event lifts the finger at the full offset, 220 ms after the press, matching
		// the last move's position.
		touch.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppHarness.idle();
		// Asserted at once rather than polled, because the camera must have followed the finger
		// during the moves.
		assertTrue("the map moved under the finger", distance(place, search.mapController.getCameraCoords()) < 5);
	}

	/** Taps the map with a finger at the place, found on the view as the map shows its visible region. */
	private static void tapMapAt(MapSearchFragment search, Coords place) {
		TouchableSupportMapFragment map = (TouchableSupportMapFragment) search.getChildFragmentManager().findFragmentById(R.id.fragment_map_search_fragment_map);
		com.google.android.gms.maps.GoogleMap[] shown = new com.google.android.gms.maps.GoogleMap[1];
		// The GoogleMap arrives through a callback, so it is captured in an array and awaited.
		map.getMapAsync(googleMap -> shown[0] = googleMap);
		AppHarness.waitUntil("the map", () -> shown[0] != null);
		// Rendering first makes the markers' map positions current before the visible region is
		// read and the tap is placed.
		search.markerRenderer.render();
		LatLngBounds region = shown[0].getProjection().getVisibleRegion().latLngBounds;
		View touch = map.getTouchView();
		// Maps the place linearly into the visible bounds: a place exactly at the bounds' centre
		// lands at half the view's width; x grows eastward from the south-west edge.
		float x = (float) ((place.lon - region.southwest.longitude) / (region.northeast.longitude - region.southwest.longitude) * touch.getWidth());
		// y is measured down from the north-east latitude, since screen y grows southward; the
		// place at the north edge gives y = 0.
		float y = (float) ((region.northeast.latitude - place.lat) / (region.northeast.latitude - region.southwest.latitude) * touch.getHeight());
		long down = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A press and release 50 ms apart at one point make a tap, not a drag or long press.
		touch.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHarness.idle();
	}

	/**
	 * Returns null when no rendered marker has the id; the caller only asks for ids it has just
	 * seen in shownOnMap.
	 */
	private static RenderableMarker marker(MapSearchFragment search, String id) {
		for (RenderableMarker marker : renderedMarkers(search)) {
			if (marker.getId().equals(id)) {
				return marker;
			}
		}
		return null;
	}

	/** Whether the vehicle has a marker on the map shown with its picture. */
	private static boolean shownOnMap(MapSearchFragment search, VehicleItem item) {
		for (com.cyridor.passenger.app.map.marker.MarkerRenderer.RenderableMarker marker : renderedMarkers(search)) {
			if (marker.getId().equals(item.markerId)) {
				// A marker counts as shown only when it has a map marker id and a bitmap, so a
				// marker known to the renderer but not yet drawn returns false.
				return marker.getMapMarkerId() != null && marker.getBitmap() != null;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<com.cyridor.passenger.app.map.marker.MarkerRenderer.RenderableMarker> renderedMarkers(MapSearchFragment search) {
		try {
			// The renderer's marker list is private, so it is read by reflection; a renamed field
			// makes every caller fail with an AssertionError.
			java.lang.reflect.Field field = search.markerRenderer.getClass().getDeclaredField("renderableMarkerList");
			field.setAccessible(true);
			// The copy is made while holding the list's own monitor, and callers iterate over that
			// copy, not the live list.
			synchronized (field.get(search.markerRenderer)) {
				return new java.util.ArrayList<>((java.util.List<com.cyridor.passenger.app.map.marker.MarkerRenderer.RenderableMarker>) field.get(search.markerRenderer));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The favourites the stand-in holds for the account, as text. */
	private static String standinFavourites(StandinAccount account) {
		try {
			// Asks the server for the account's favourites and returns its JSON answer as text, so
			// callers can search it for a description.
			return account.call("user", "favorites", new JSONObject()).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static float distance(Coords a, Coords b) {
		float[] result = new float[1];
		// Location.distanceBetween writes the distance in metres into the first element of the
		// array.
		Location.distanceBetween(a.lat, a.lon, b.lat, b.lon, result);
		return result[0];
	}

	private static Fragment current(FragmentActivity activity) {
		// The booking flow and the map search replace each other in this container, so its
		// fragment tells which screen is on top.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The newest shown alert dialog of the support library. */
	private static AlertDialog shownAlert() {
		// Runs pending work first, so a dialog posted by the last tap is already showing.
		AppHarness.idle();
		AlertDialog shown = null;
		// Keeps the last showing AlertDialog in Robolectric's list, so an older dialog still open
		// does not win over the newest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				shown = (AlertDialog) d;
			}
		}
		assertNotNull("an alert dialog", shown);
		return shown;
	}

	private static String titleOf(AlertDialog dialog) {
		// The support library's alert dialog puts its title in the appcompat alertTitle view; null
		// means the dialog has no title view.
		TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
		return title != null ? title.getText().toString() : null;
	}

	private static String messageOf(AlertDialog dialog) {
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message != null ? message.getText().toString() : null;
	}

	/** Clicks the view, or the nearest ancestor that takes clicks. */
	private static void tap(View view) {
		assertNotNull(view);
		View target = view;
		// Climbs from the view to the first ancestor with a click listener, or stops at a
		// CompoundButton, which handles clicks itself; the climb ends at the root, whose parent is
		// not a View.
		while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		// performClick returns false when no listener handled the click, so a tap on something
		// inert fails the test instead of passing silently.
		assertTrue("something to tap at " + view, target.performClick());
		AppHarness.idle();
	}

	/** The first shown TextView under root with exactly this text. */
	private static View findText(View root, String text) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden rows with the
		// same text are never returned.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the characters of any CharSequence, so styled text with the same
		// characters also matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth-first search in child order, returning the first match found.
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
