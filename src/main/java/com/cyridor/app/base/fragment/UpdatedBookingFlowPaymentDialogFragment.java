package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingDialogFragment;
import com.cyridor.app.base.fragment.adapter.CustomRecyclerAdapter;
import com.cyridor.taxisaintjean.app.R;

/**
 * Payment dialog of the booking flow: the chosen payment method and, below it, the extras that pay
 * for a ride (promo code, e-ticket). Each row is a CustomItem that keeps itself up to date while
 * the dialog is open.
 */
public class UpdatedBookingFlowPaymentDialogFragment extends BookingDialogFragment {

    /**
     * This is package-private so the rows can reach the managers through it. It must be set before
     * any row is built.
     */
    CyriDorAppBase app;

    /**
     * This is package-private because rows call refreshItem on it from their own refresh().
     */
    CustomRecyclerAdapter customRecyclerAdapter;

    private RecyclerView mRecyclerView;
    private Button mOkButton;

    public static UpdatedBookingFlowPaymentDialogFragment newInstance() {
        return new UpdatedBookingFlowPaymentDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_payment, container, false);
        // app must be set here, before the rows, since their constructors read fragment.app.
        app = (CyriDorAppBase) getActivity().getApplication();

        // The adapter must exist before the rows are built, since each row refreshes itself
        // through it while it is constructed. The list view gets the adapter once all rows are in.
        customRecyclerAdapter = new CustomRecyclerAdapter(getActivity());
        // The order of addItem is the order of the rows on screen.
        customRecyclerAdapter.addItem(new UpdatedBookingFlowPaymentDialogFragment$TitleItem(getString(R.string.icon_money), getString(R.string.payment_method_card_title)));
        customRecyclerAdapter.addItem(new UpdatedBookingFlowPaymentDialogFragment$PrimaryPaymentMethodItem(this, getString(R.string.icon_card_payment), getString(R.string.payment_select_payment_method)));
        customRecyclerAdapter.addItem(new UpdatedBookingFlowPaymentDialogFragment$SecondaryTitleItem(this, getString(R.string.icon_promotions), getString(R.string.payment_extras_title)));
        customRecyclerAdapter.addItem(new UpdatedBookingFlowPaymentDialogFragment$PromoCodeExtraItem(this));
        customRecyclerAdapter.addItem(new UpdatedBookingFlowPaymentDialogFragment$ETicketExtraItem(this));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_booking_payment_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(customRecyclerAdapter);

        mOkButton = (Button) view.findViewById(R.id.dialog_booking_payment_button_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only dismisses. It applies nothing itself.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The rows listen to the managers only while the dialog shows them.
        customRecyclerAdapter.unsubscribeAll();
        // Unsubscribing before the view is torn down means no manager event reaches a row
        // afterwards.
        super.onDestroyView();
    }
}
