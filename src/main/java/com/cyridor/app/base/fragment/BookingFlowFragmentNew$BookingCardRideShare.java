/*
 * A booking card of type RIDESHARE that opens the ride-share dialog on click and is listed only
 * while no vehicle is selected. Its conditions are always met. The card adapter redraws it when
 * the share setting or the vehicle changes.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowExtraShareDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardRideShare extends BookingFlowFragmentNew$BookingCard
{
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardRideShare(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.RIDESHARE;
    }

    @Override
    public void onCardClick() {
        // The dialog is shown via the activity's support fragment manager, so the fragment must
        // still be attached to an activity when the card is clicked.
        BookingFlowExtraShareDialogFragment rideShareDialog = BookingFlowExtraShareDialogFragment.newInstance();
        rideShareDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean shouldShow() {
        return this.bookingFlowFragment.mApp.getBookingManager().getSelectedVehicle() == null;
    }

    @Override
    public boolean areConditionsMet() {
        return true;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        if (event == BookingManager$BookingManagerEvent.SHARE_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
