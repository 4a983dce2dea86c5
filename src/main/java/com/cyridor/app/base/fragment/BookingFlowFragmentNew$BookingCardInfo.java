/*
 * A booking card of type INFO that is listed only while no vehicle is selected and whose
 * conditions are always met. Clicking it opens an info dialog preloaded with the booking manager's
 * current info, and the dialog reports back to the booking flow fragment. The card is redrawn on
 * info or vehicle changes.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowInfoDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardInfo extends BookingFlowFragmentNew$BookingCard {
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardInfo(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.INFO;
    }

    @Override
    public void onCardClick() {
        // The result reaches the booking flow fragment under code 502, which keeps it apart from
        // the route card's pickup info dialog, which uses 501.
        BookingFlowInfoDialogFragment infoDialog = BookingFlowInfoDialogFragment.newInstance(this.bookingFlowFragment.mApp.getBookingManager().getInfo());
        // request code for the info dialog result
        infoDialog.setTargetFragment(this.bookingFlowFragment, 502);
        infoDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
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
        if (event == BookingManager$BookingManagerEvent.INFO_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
