/*
 * Company card of the booking flow. A click opens the company dialog, and the card is shown only
 * while no vehicle is selected. It counts as met when the booking's provider id resolves to a
 * provider item. Company or vehicle changes ask the adapter to redraw it.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowCompanyDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

/**
 * Booking card for the taxi company, opening the company dialog when clicked; shown only while no
 * specific vehicle is selected.
 */
public class BookingFlowFragmentNew$BookingCardCompany extends BookingFlowFragmentNew$BookingCard
{
    /**
     * Shadows the base class field of the same name and holds the same fragment, so this card's
     * methods read this copy.
     */
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardCompany(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.COMPANY;
    }

    @Override
    public void onCardClick() {
        BookingFlowCompanyDialogFragment companyDialog = BookingFlowCompanyDialogFragment.newInstance();
        // Shown with the host activity's support fragment manager under the tag "dialog", so the
        // fragment must be attached when the card is clicked.
        companyDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean shouldShow() {
        return this.bookingFlowFragment.mApp.getBookingManager().getSelectedVehicle() == null;
    }

    @Override
    public boolean areConditionsMet() {
        // Met once the booking's provider is one of the listed providers.
        return this.bookingFlowFragment.mApp.getProviderManager().getProviderItemById(this.bookingFlowFragment.mApp.getBookingManager().getProviderId()) != null;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        if (event == BookingManager$BookingManagerEvent.COMPANY_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED) {
            // Other booking events are ignored, since only these two can change what the card
            // shows or whether it shows.
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
