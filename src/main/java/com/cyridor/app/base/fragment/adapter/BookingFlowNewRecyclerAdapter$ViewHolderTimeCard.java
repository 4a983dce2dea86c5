/*
 * Shows when the ride is booked for. A later booking shows its scheduled time and date; otherwise
 * the card shows an as-soon-as-possible text, or a prompt to set date and time when immediate
 * booking is disabled.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

public class BookingFlowNewRecyclerAdapter$ViewHolderTimeCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView timeTextView;
    protected TextView dateTextView;

    public BookingFlowNewRecyclerAdapter$ViewHolderTimeCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        timeTextView = (TextView) view.findViewById(R.id.booking_flow_card_text_view_time);
        dateTextView = (TextView) view.findViewById(R.id.booking_flow_card_text_view_date);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
       // Update view's content
        if(adapter.mApp.getBookingManager().isLater()) {
            // The time and date strings are both formatted from the same getWhen() millisecond
            // value.
            timeTextView.setText(TimeFormatter.jobWhenStringTime(adapter.mApp.getBookingManager().getWhen().getTimeInMillis()));
            dateTextView.setText(TimeFormatter.jobWhenStringDate(adapter.mApp.getBookingManager().getWhen().getTimeInMillis()));
        } else {
            if(CyriDorAppSettings.isAsapDisabled) {
                timeTextView.setText(adapter.mApp.getString(R.string.Set_date_and_time));
                // The date line is cleared so no date stays behind from an earlier later-booking
                // bind.
                dateTextView.setText("");
            } else {
                timeTextView.setText(adapter.mApp.getString(R.string.As_soon_as_possible));
                dateTextView.setText("");
            }
            // If a vehicle is selected, always show as soon as possible
            if(adapter.mApp.getBookingManager().getSelectedVehicle() != null) {
                // This check runs after the setting check, so a selected vehicle shows the
                // as-soon-as-possible text even when isAsapDisabled is set.
                timeTextView.setText(adapter.mApp.getString(R.string.As_soon_as_possible));
                dateTextView.setText("");
            }
        }

    }
}
