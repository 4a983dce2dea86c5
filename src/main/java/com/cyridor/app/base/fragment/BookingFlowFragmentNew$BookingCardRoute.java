/*
 * A booking card of type ROUTE that is always listed and is not clickable as a whole; instead it
 * offers separate handlers for pickup, pickup info and drop-off. Pickup and drop-off each add a
 * map search fragment to the activity, and the search's finish callback leaves that screen with a
 * back press. Its conditions require a valid pickup, plus a valid destination when the app
 * settings require one.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.BookingFlowInfoDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;

public class BookingFlowFragmentNew$BookingCardRoute extends BookingFlowFragmentNew$BookingCard
{
    final BookingFlowFragmentNew bookingFlowFragment;

    public BookingFlowFragmentNew$BookingCardRoute(BookingFlowFragmentNew fragment) {
        super(fragment);
        this.bookingFlowFragment = fragment;

        this.type = BookingCardType.ROUTE;
    }

    public void onPickupClick() {
        // When the search finishes, the callback calls onBackPressed on the activity to leave the
        // search screen.
        MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(MapSearchFragment$MapLocationType.PICKUP, new MapSearchFragment$MapSearchFragmentResultCallback()
        {
            public void onFinished()
            {
                bookingFlowFragment.getActivity().onBackPressed();
            }
        });
        this.bookingFlowFragment.mActivity.addFragment(mapSearchFragment);
    }

    public void onPickupInfoClick() {
        // The pickup info dialog reports to the booking flow fragment under code 501, distinct
        // from the info card's 502, so the fragment can tell which info was edited.
        BookingFlowInfoDialogFragment infoDialog = BookingFlowInfoDialogFragment.newInstance(this.bookingFlowFragment.mApp.getBookingManager().getPickupInfo());
        // request code for the pickup info dialog result
        infoDialog.setTargetFragment(this.bookingFlowFragment, 501);
        infoDialog.show(this.bookingFlowFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    public void onDropoffClick() {
        MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(MapSearchFragment$MapLocationType.DESTINATION, new MapSearchFragment$MapSearchFragmentResultCallback()
        {
            public void onFinished()
            {
                bookingFlowFragment.getActivity().onBackPressed();
            }
        });
        this.bookingFlowFragment.mActivity.addFragment(mapSearchFragment);
    }

    @Override
    public void onCardClick() {}

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public boolean areConditionsMet() {
        boolean hasPickup = this.bookingFlowFragment.mApp.getBookingManager().getRidePointFrom() != null && this.bookingFlowFragment.mApp.getBookingManager().getRidePointFrom().isValid();
        // When doesRequireDestination is false, the destination check is skipped and a valid
        // pickup alone is enough. When it is true, a null or invalid destination fails.
        boolean hasDestination = !CyriDorAppSettings.doesRequireDestination || (this.bookingFlowFragment.mApp.getBookingManager().getRidePointTo() != null && this.bookingFlowFragment.mApp.getBookingManager().getRidePointTo().isValid());

        return hasPickup && hasDestination;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        // Company, vehicle and voucher changes also redraw the card, in addition to route and
        // pickup-info events.
        if (event == BookingManager$BookingManagerEvent.ROUTE_FROM_CHANGED ||
                event == BookingManager$BookingManagerEvent.ROUTE_TO_CHANGED ||
                event == BookingManager$BookingManagerEvent.FROM_INFO_CHANGED ||
                event == BookingManager$BookingManagerEvent.COMPANY_CHANGED ||
                event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED ||
                event == BookingManager$BookingManagerEvent.VOUCHER_CHANGED) {
            this.bookingFlowFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
