/*
 * A booking card of type ESTIMATED_PRICE that appears in the booking flow's card list only while
 * the booking manager has no selected vehicle. Clicking it runs no action. The fragment's card
 * adapter is asked to redraw it when the company, vehicle or voucher changes.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardEstimatedPrice extends BookingFlowFragmentNew$BookingCard
{
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardEstimatedPrice(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.ESTIMATED_PRICE;
    }

    @Override
    public void onCardClick() {}

    @Override
    public boolean shouldShow() {
        return this.bookingFlowFragment.mApp.getBookingManager().getSelectedVehicle() == null;
    }

    @Override
    public boolean areConditionsMet() {
        // Conditions are met once the provider list status is not 1 and provider capacities are no
        // longer loading. If a destination location is set, the route updater's state must also
        // differ from 1; with no destination location, the route check is skipped.
        return this.bookingFlowFragment.mApp.getProviderManager().getProviderList().getStatus() != 1 &&
                !this.bookingFlowFragment.mApp.getProviderManager().getProviderCapacities().isLoading() &&
                (this.bookingFlowFragment.mApp.getBookingManager().getRidePointTo().getLocation() == null ||
                        this.bookingFlowFragment.mApp.getBookingManager().getRouteUpdater().getRouteState() != 1);
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        if (event == BookingManager$BookingManagerEvent.COMPANY_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED ||
                event == BookingManager$BookingManagerEvent.VOUCHER_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
