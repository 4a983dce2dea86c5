/*
 * Shows the free-text information entered for the booking, or a prompt to enter some when there is
 * none.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowNewRecyclerAdapter$ViewHolderInfoCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView infoEditTextView;


    public BookingFlowNewRecyclerAdapter$ViewHolderInfoCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        infoEditTextView = (TextView) view.findViewById(R.id.booking_flow_card_info_text);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {

        // A null or whitespace-only value counts as empty and shows the prompt. Otherwise the text
        // is shown untrimmed, e.g. " gate 4 " keeps its spaces.
        if(adapter.mApp.getBookingManager().getInfo() != null && adapter.mApp.getBookingManager().getInfo().trim().length() > 0) {
            infoEditTextView.setText(adapter.mApp.getBookingManager().getInfo());
        } else {
            infoEditTextView.setText(adapter.mApp.getString(R.string.enter_information));
        }
    }
}
