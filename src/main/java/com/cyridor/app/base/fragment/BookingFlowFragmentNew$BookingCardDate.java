package com.cyridor.app.base.fragment;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.BookingFlowDateDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

/**
 * Booking card for the pickup time, opening the date dialog when clicked. A hail of a selected
 * vehicle is always as soon as possible, so the card is not clickable then.
 */
public class BookingFlowFragmentNew$BookingCardDate extends BookingFlowFragmentNew$BookingCard
{
    /**
     * Holds the same fragment as the base class field of that name.
     */
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardDate(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.TIME;
    }

    @Override
    public void onCardClick() {
        BookingFlowDateDialogFragment dateDialog = BookingFlowDateDialogFragment.newInstance();
        dateDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean shouldShow() {
        // Always shown, unlike the company card.
        return true;
    }

    @Override
    public boolean areConditionsMet() {
        // Without "as soon as possible" a time has to be set for later.
        return !CyriDorAppSettings.isAsapDisabled || this.bookingFlowFragment.mApp.getBookingManager().isLater();
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        // TIME_CHANGED can change areConditionsMet through isLater, and VEHICLE_CHANGED can change
        // isClickable, so both refresh the card.
        if (event == BookingManager$BookingManagerEvent.TIME_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return this.bookingFlowFragment.mApp.getBookingManager().getSelectedVehicle() == null;
    }
}
