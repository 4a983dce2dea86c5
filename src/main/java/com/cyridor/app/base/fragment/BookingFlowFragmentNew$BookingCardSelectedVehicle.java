/*
 * A booking card of type SELECTED_VEHICLE, the counterpart of the cards that hide once a vehicle
 * is chosen. It is listed and clickable only while the booking manager holds a selected vehicle,
 * and its conditions are always met.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardSelectedVehicle extends
		BookingFlowFragmentNew$BookingCard {
	final BookingFlowFragmentNew bookingFlowFragment;

	public BookingFlowFragmentNew$BookingCardSelectedVehicle(
			BookingFlowFragmentNew fragment) {
		super(fragment);
		this.bookingFlowFragment = fragment;

		this.type = BookingCardType.SELECTED_VEHICLE;
	}

	@Override
	public void onCardClick() {
		// The null check keeps a click from passing a null vehicle to showVehicleSelectionAlert if
		// the selection was cleared before the card redrew.
		if (this.bookingFlowFragment.mApp.getBookingManager()
				.getSelectedVehicle() != null) {

			this.bookingFlowFragment
					.showVehicleSelectionAlert(this.bookingFlowFragment.mApp
							.getBookingManager().getSelectedVehicle());
		}
	}

	@Override
	public boolean shouldShow() {
		return this.bookingFlowFragment.mApp.getBookingManager()
				.getSelectedVehicle() != null;
	}

	@Override
	public boolean areConditionsMet() {
		return true;
	}

	@Override
	public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
		if (event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED
				|| event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
			this.bookingFlowFragment.mCardRecyclerAdapter
					.notifyCardChanged(this);
		}
	}

	@Override
	public boolean isClickable() {
		return this.bookingFlowFragment.mApp.getBookingManager()
				.getSelectedVehicle() != null;
	}
}
