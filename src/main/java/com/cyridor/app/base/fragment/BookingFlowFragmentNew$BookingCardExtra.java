/*
 * A booking card of type EXTRA that opens the extras dialog when clicked and is listed only while
 * no vehicle is selected. Its conditions depend on the booking manager's vehicle type being known
 * to, and valid in, the provider capacities. The card adapter redraws it on extra or vehicle
 * changes.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowExtraDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardExtra extends BookingFlowFragmentNew$BookingCard
{
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardExtra(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.EXTRA;
    }

    @Override
    public void onCardClick() {
        BookingFlowExtraDialogFragment extrasDialog = BookingFlowExtraDialogFragment.newInstance();
        // The dialog goes through the activity's support fragment manager, so the fragment must
        // still be attached to an activity when the card is clicked.
        extrasDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean shouldShow() {
        return this.bookingFlowFragment.mApp.getBookingManager().getSelectedVehicle() == null;
    }

    @Override
    public boolean areConditionsMet() {
        // The two later checks are guarded by hasVehicle, so a null vehicle type short-circuits
        // them and getVehicleType().type is never dereferenced.
        boolean hasVehicle = this.bookingFlowFragment.mApp.getBookingManager().getVehicleType() != null;
        boolean vehicleIsAvailable = hasVehicle && this.bookingFlowFragment.mApp.getProviderManager().getProviderCapacities().hasVehicleType(this.bookingFlowFragment.mApp.getBookingManager().getVehicleType());
        // Validity also weighs the current passenger and bag counts, so with the same vehicle type
        // the result can change as those counts change.
        boolean vehicleIsValid = hasVehicle && this.bookingFlowFragment.mApp.getProviderManager().getProviderCapacities().hasValidVehicleType(this.bookingFlowFragment.mApp.getBookingManager().getVehicleType().type, this.bookingFlowFragment.mApp.getBookingManager().getPassengers(), this.bookingFlowFragment.mApp.getBookingManager().getBags());

        return hasVehicle && vehicleIsAvailable && vehicleIsValid;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        if (event == BookingManager$BookingManagerEvent.EXTRA_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
