/*
 * Shows the estimated fare for the selected provider, or a progress spinner while the data it
 * depends on is loading. The constructor turns mClickable off, so taps never reach the card and
 * the base class hides the arrow. Prices are worked in thousandths, reduced by each voucher in the
 * list, clamped at zero and printed with two decimals after the fare currency.
 */
package com.cyridor.app.base.fragment.adapter;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.common.data.payment.voucher.VoucherValue;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView titleTextView;
    protected TextView priceTextView;

    protected FrameLayout loadingFrameLayout;
    protected ProgressBar loadingProgressBar;
    protected LinearLayout contentLinearLayout;

    public BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        titleTextView = (TextView) view.findViewById(R.id.booking_flow_card_estimated_price_title);
        priceTextView = (TextView) view.findViewById(R.id.booking_flow_card_estimated_price_price);

        loadingFrameLayout = (FrameLayout) view.findViewById(R.id.booking_flow_card_estimated_price_frame_layout_loading);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.booking_flow_card_estimated_price_progress_bar_loading);

        contentLinearLayout = (LinearLayout) view.findViewById(R.id.booking_flow_card_estimated_price_frame_layout_content);

        mClickable = false;

        // Tints the spinner's indeterminate drawable with a fixed colour. SRC_IN keeps the
        // drawable's shape and replaces only its colour.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(0xFFDEDEDE, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
      // Update view's content
        boolean isLoading = adapter.mApp.getProviderManager().getProviderList().getStatus() == 1
                || adapter.mApp.getProviderManager().getProviderCapacities().isLoading()
                || (adapter.mApp.getBookingManager().getRidePointTo().getLocation() != null && adapter.mApp.getBookingManager().getRouteUpdater().getRouteState() == 1);
        // The card counts as loading if the provider list status is 1, capacities are loading, or
        // a destination is set and the route state is 1. INVISIBLE rather than GONE keeps both
        // layers' sizes, so the card does not resize when it switches.
        if(isLoading) {
            loadingFrameLayout.setVisibility(View.VISIBLE);
            contentLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            loadingFrameLayout.setVisibility(View.INVISIBLE);
            contentLinearLayout.setVisibility(View.VISIBLE);
        }


        // Set texts
        List<Voucher> vouchers = new ArrayList<>();
        ProviderManager$ProviderListItem pli
                = adapter.mApp.getProviderManager().getProviderItemById(adapter.mApp.getBookingManager().getProviderId());

        // A missing provider, a missing fare, or hidePriceBeforeBooking being set each show N/A.
        if(pli != null) {
            if (pli.mFare != null) {
                if (CyriDorAppSettings.hidePriceBeforeBooking == false) {
                    String priceText = "";
                    // The price is held in thousandths: a fare of 12.5 becomes 12500, and 12500 /
                    // 1000.0f formats as 12.50.
                    long price = (long) (pli.mFare.mPrice * 1000.0f);
                    for (Voucher voucher : vouchers) {
                        price = price - VoucherValue.getAmount(price, voucher.value);
                    }
                    if (price < 0) {
                        price = 0;
                    }

                    // The first %s receives an empty string, so the text begins with a space, e.g.
                    // " USD 12.50".
                    priceText = String.format("%s %s %.2f", "", pli.mFare.mCurrency, (float) (price / 1000.0f));
                    priceTextView.setText(priceText);
                } else {
                    priceTextView.setText("N/A");
                }
            } else {
                priceTextView.setText("N/A");
            }
        } else {
            priceTextView.setText("N/A");
        }

        // The discount title is used only when the voucher list is non-empty.
        titleTextView.setText((vouchers.size()>0)?R.string.Estimated_price_with_discount:R.string.estimated_price);
    }
}
