/*
 * Shows the flight number rows a requirements card asks for, each with the booking's stored flight
 * number or a prompt to enter one. The card passed to bind must be a
 * BookingFlowFragmentNew$BookingCardRequirements, since it is cast without a check.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCardRequirements;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard{


    protected View flightNumberFromView;
    protected TextView flightNumberFromTextView;
    protected View flightNumberToView;
    protected TextView flightNumberToTextView;

    final BookingFlowNewRecyclerAdapter adapter;

    public BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        flightNumberFromView = view.findViewById(R.id.booking_flow_card_requirements_content_flight_number_from);
        flightNumberFromTextView = (TextView) view.findViewById(R.id.booking_flow_card_requirements_flight_number_from_text_view);

        flightNumberToView = view.findViewById(R.id.booking_flow_card_requirements_content_flight_number_to);
        flightNumberToTextView = (TextView) view.findViewById(R.id.booking_flow_card_requirements_flight_number_to_text_view);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Update view's content
        BookingFlowFragmentNew$BookingCardRequirements bcReq = (BookingFlowFragmentNew$BookingCardRequirements) card;
        // GONE removes a row that is not required, so the card shrinks instead of leaving a gap.
        if(bcReq.requiresFlightFrom()) {
            flightNumberFromView.setVisibility(View.VISIBLE);
        } else {
            flightNumberFromView.setVisibility(View.GONE);
        }

        if(bcReq.requiresFlightTo()) {
            flightNumberToView.setVisibility(View.VISIBLE);
        } else {
            flightNumberToView.setVisibility(View.GONE);
        }

        // Both rows get their text even when hidden, so the text is current if a later bind shows
        // the row.
        String flightNumberFrom = adapter.mApp.getBookingManager().getFlightNumberFrom();
        // Only null shows the prompt. An empty string is shown as is, leaving the row blank.
        if(flightNumberFrom != null) {
            flightNumberFromTextView.setText(flightNumberFrom);
        } else {
            flightNumberFromTextView.setText(adapter.mApp.getString(R.string.enter_flight_number));
        }

        // The to-side number follows the same null-only rule.
        String flightNumberTo = adapter.mApp.getBookingManager().getFlightNumberTo();
        if(flightNumberTo != null) {
            flightNumberToTextView.setText(flightNumberTo);
        } else {
            flightNumberToTextView.setText(adapter.mApp.getString(R.string.enter_flight_number));
        }
    }
}
