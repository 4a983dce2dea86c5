/*
 * Shows whether ride sharing is on for the booking: Disabled when the booking manager has no
 * shared ride extras, Enabled when it holds any.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView isEnabledTextView;

    public BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        isEnabledTextView = (TextView) view.findViewById(R.id.booking_flow_card_rideshare_is_enabled);

    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Only the presence of the extras matters here; none of their fields are read.
        if(adapter.mApp.getBookingManager().getSharedRideExtras() == null) {
            isEnabledTextView.setText(adapter.mApp.getString(R.string.Disabled));
        } else {
            isEnabledTextView.setText(adapter.mApp.getString(R.string.Enabled));
        }

    }
}
