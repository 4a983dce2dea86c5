/*
 * Shows the booking's pickup, pickup information and destination, and sends taps on each row to
 * the matching handler on the route card. The card passed to bind must be a
 * BookingFlowFragmentNew$BookingCardRoute, since it is cast without a check. Null or empty
 * addresses fall back to set-pickup and set-destination prompts. The unset-destination button
 * appears only when a destination is shown.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCardRoute;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowNewRecyclerAdapter$ViewHolderRouteCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard{

    protected TextView pickupLocationTextView;
    protected TextView destinationLocationTextView;
    protected TextView pickupLocationInfoTextView;


    protected LinearLayout pickupLinearLayout;
    protected LinearLayout pickupInfoLinearLayout;
    protected LinearLayout destinationLinearLayout;

    protected View unsetDestinationButton;

    final BookingFlowNewRecyclerAdapter adapter;

    public BookingFlowNewRecyclerAdapter$ViewHolderRouteCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        pickupLocationTextView = (TextView) view.findViewById(R.id.booking_flow_card_route_text_view_pickup_location);
        pickupLocationInfoTextView = (TextView) view.findViewById(R.id.booking_flow_card_route_text_view_pickup_location_info);
        destinationLocationTextView = (TextView) view.findViewById(R.id.booking_flow_card_route_text_view_destination_location);

        pickupLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_route_pickup);
        pickupInfoLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_route_pickup_information);
        destinationLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_route_destination);

        unsetDestinationButton = view.findViewById(R.id.booking_flow_card_route_unset_destination);
        unsetDestinationButton = view.findViewById(R.id.booking_flow_card_route_unset_destination);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Final so the click listeners created below capture this card. They are rebuilt on each
        // bind, so a recycled holder calls the card it was last bound to.
        final BookingFlowFragmentNew$BookingCardRoute route = (BookingFlowFragmentNew$BookingCardRoute) card;
     // Update view's content
        String pickupLocation = adapter.mApp.getBookingManager().getRidePointFrom().stringifyLocal();
        String pickupLocationInfo = adapter.mApp.getBookingManager().getPickupInfo();
        String destinationLocation = adapter.mApp.getBookingManager().getRidePointTo().stringifyLocal();

        // stringifyLocal may give null or an empty string, and both show the set-pickup prompt.
        if(pickupLocation == null || pickupLocation.equals("")) {
            pickupLocation = adapter.mApp.getString(R.string.Set_pickup);
        }

        // Null becomes an empty string, so the info line is blank rather than showing a prompt.
        if(pickupLocationInfo == null || pickupLocationInfo.equals("")) {
            pickupLocationInfo = "";
        }

        // Button visibility follows the destination text: there is nothing to unset while the
        // prompt is shown.
        if(destinationLocation == null || destinationLocation.equals("")) {
            destinationLocation = adapter.mApp.getString(R.string.Set_destination);
            unsetDestinationButton.setVisibility(View.GONE);
        } else {
            unsetDestinationButton.setVisibility(View.VISIBLE);
        }

        pickupLocationTextView.setText(pickupLocation);
        pickupLocationInfoTextView.setText(pickupLocationInfo);
        destinationLocationTextView.setText(destinationLocation);

        // Row taps go to the route card's own handlers, separate from the general card click set
        // in onBind.
        pickupLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route.onPickupClick();
            }
        });

        pickupInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route.onPickupInfoClick();
            }
        });

        destinationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route.onDropoffClick();
            }
        });

        unsetDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only clears the destination in the booking manager. The texts here change
                // only when the card is bound again.
                adapter.mApp.getBookingManager().setRidePointTo(null);
            }
        });


    }

}
