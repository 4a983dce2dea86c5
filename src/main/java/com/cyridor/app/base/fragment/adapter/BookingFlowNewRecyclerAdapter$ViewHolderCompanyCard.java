/*
 * Fills the company card with the name of the provider chosen in the booking and, when that
 * provider has a slot, its estimated arrival time. The provider is looked up by the booking's
 * provider id. With no match, the card shows a prompt to pick a company and hides the arrival row.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

public class BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView companyTextView;

    protected LinearLayout contentLinearLayout;

    protected View estimatedArrivalView;
    protected TextView estimatedArrivalTextView;

    public BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        companyTextView = (TextView) view.findViewById(R.id.booking_flow_card_company);

        contentLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_company_frame_layout_content);

        estimatedArrivalTextView = (TextView) view.findViewById(R.id.booking_flow_card_company_content_estimated_arrival_text);
        estimatedArrivalView = view.findViewById(R.id.booking_flow_card_company_content_estimated_arrival_layout);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
      // Update view's content
        ProviderManager$ProviderListItem pli
                = adapter.mApp.getProviderManager().getProviderItemById(adapter.mApp.getBookingManager().getProviderId());
        if(pli != null) {
            // A fixed label replaces the provider's name only when the branded setting and this
            // provider's idx both equal the same fixed id.
            if(CyriDorAppSettings.brandedProviderIdx  == 47264 && pli.mProvider.mIdx == 47264){
                companyTextView.setText("Ridewell");
            } else {
                companyTextView.setText(pli.mProvider.mName);
            }


            if(pli.mSlot != null) {
                // Seconds until arrival are mEwhen minus the provider list's reference time,
                // divided by 1000. For example, 1000300000 - 1000000000 = 300000, which gives 300.
                int timeInSeconds = (int) ((pli.mSlot.mEwhen - adapter.mApp.getProviderManager()
                        .getProviderList().getReferenceTime()) / 1000);
                // A slot time before the reference time would give a negative value, so it is
                // shown as zero.
                timeInSeconds = Math.max(timeInSeconds, 0);
                estimatedArrivalTextView.setText(TimeFormatter.durationToString(timeInSeconds));
                estimatedArrivalView.setVisibility(View.VISIBLE);
            } else {
                estimatedArrivalView.setVisibility(View.GONE);
            }

        } else {
            companyTextView.setText(adapter.mApp.getString(R.string.Select_Taxi_company));
            estimatedArrivalView.setVisibility(View.GONE);
        }
    }
}
