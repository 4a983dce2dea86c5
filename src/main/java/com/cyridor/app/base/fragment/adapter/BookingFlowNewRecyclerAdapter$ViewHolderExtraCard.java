/*
 * Shows the booking's vehicle type and its passenger, bag and wheelchair counts, with a spinner
 * over the content while provider capacities load. Unlike the other cards, its bind sets
 * mClickable on every call: false while loading and true afterwards. As a result, the base class
 * hides the arrow and ignores taps until capacities arrive.
 */
package com.cyridor.app.base.fragment.adapter;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowNewRecyclerAdapter$ViewHolderExtraCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView vehicleTypeTextView;
    protected TextView passengerCountTextView;
    protected TextView bagCountTextView;
    protected TextView wheelchairCountTextView;

    protected FrameLayout loadingFrameLayout;
    protected ProgressBar loadingProgressBar;
    protected LinearLayout contentLinearLayout;

    public BookingFlowNewRecyclerAdapter$ViewHolderExtraCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        vehicleTypeTextView = (TextView) view.findViewById(R.id.booking_flow_card_extra_text_view_vehicle_type);
        passengerCountTextView = (TextView) view.findViewById(R.id.booking_flow_card_extra_text_view_passenger_count);
        bagCountTextView = (TextView) view.findViewById(R.id.booking_flow_card_extra_text_view_bag_count);
        wheelchairCountTextView = (TextView) view.findViewById(R.id.booking_flow_card_extra_text_view_wheelchair_count);

        loadingFrameLayout = (FrameLayout) view.findViewById(R.id.booking_flow_card_extra_frame_layout_loading);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.booking_flow_card_extra_progress_bar_loading);

        contentLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_extra_linear_layout_content);

        // Gives the spinner's indeterminate drawable the same fixed tint as the estimated price
        // card.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(0xFFDEDEDE, PorterDuff.Mode.SRC_IN);
    }



    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Update view's content
        if(adapter.mApp.getProviderManager().getProviderCapacities().isLoading()) {
            // Cleared here and restored in the else branch. The base onBind reads it right after
            // bind to decide the arrow.
            mClickable = false;
            loadingFrameLayout.setVisibility(View.VISIBLE);
            contentLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mClickable = true;
            loadingFrameLayout.setVisibility(View.INVISIBLE);
            contentLinearLayout.setVisibility(View.VISIBLE);
        }


        // Vehicle type
        if (adapter.mApp.getProviderManager().getProviderCapacities().vehicleTypeWrappers.size() == 0) {
            // With no vehicle type wrappers, the no-vehicles text wins even if the booking still
            // holds a chosen vehicle type.
            vehicleTypeTextView.setText(adapter.mApp.getString(R.string.No_vehicles_available));
        } else {
            if (adapter.mApp.getBookingManager().getVehicleType() != null) {
                vehicleTypeTextView.setText(adapter.mApp.getBookingManager().getVehicleType().name);
            } else {
                // No vehicle type has been chosen yet, so the card prompts the user to select one.
                vehicleTypeTextView.setText(adapter.mApp.getString(R.string.Select_vehicle));
            }
        }

        // Passenger count, bag count and wheelchair count
        passengerCountTextView.setText(Integer.toString(adapter.mApp.getBookingManager().getPassengers()));
        // Counts are ints from the booking manager shown as plain decimals, e.g. 2 bags gives "2".
        // The passenger line above works the same way.
        bagCountTextView.setText(Integer.toString(adapter.mApp.getBookingManager().getBags()));
        wheelchairCountTextView.setText(Integer.toString(adapter.mApp.getBookingManager().getWheelchairs()));

    }
}
