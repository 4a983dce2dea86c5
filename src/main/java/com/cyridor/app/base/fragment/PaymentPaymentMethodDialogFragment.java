/*
 * Builds the list of payment choices from the methods the payment method manager reports for the
 * selection helper's account. Billing on the account at index 0 is added when no account is
 * selected and that account supports it. The current method starts checked, and each row tap is
 * recorded in mSelectedTag through the adapter callback. OK maps the tag back to a method and
 * applies it, and Close dismisses without changes.
 */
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
import com.cyridor.app.base.fragment.adapter.PaymentTypesRecyclerAdapter;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick how the ride is paid among the methods the booking's company offers for the
 * selected account. The pick is stored on OK; card payment needs a registered card, so with none
 * the card registration opens instead.
 */
public class PaymentPaymentMethodDialogFragment extends BookingDialogFragment implements PaymentTypesRecyclerAdapter.PaymentSelectionCallback {

    /**
     * Set from the activity's application in onCreateView and used later by the OK listener.
     */
    CyriDorAppBase mApp;

    private RecyclerView mPaymentTypesRecyclerView;
    private PaymentTypesRecyclerAdapter mPaymentTypesRecyclerAdapter;

    private Button mOkButton;
    private Button mCloseButton;

    /**
     * The tag of the picked row, which is the PaymentMethod's ordinal: 0 cash, 1 card, 2 bill.
     */
    private int mSelectedTag = PaymentTypesRecyclerAdapter.PAYMENT_METHOD_NONE;

    public static PaymentPaymentMethodDialogFragment newInstance() {
        return new PaymentPaymentMethodDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_payment_method, container, false);
        mApp = (CyriDorAppBase) getActivity().getApplication();
        final PaymentMethodManager paymentMethodManager = mApp.getPaymentMethodManager();

        ArrayList<PaymentTypesRecyclerAdapter.PaymentTypeWrapper> wrappers = new ArrayList<>();
        BaseAccount account = paymentMethodManager.getPaymentMethodSelectionHelper().getAccount();
        // May be null, which leaves the list of choices empty.
        ArrayList<PaymentMethod> methods = paymentMethodManager.getPaymentMethodsForAccount(account);
        // Billing goes on the rider's business account with the company, which a personal
        // booking's methods do not hold: it is offered beside them.
        final BaseAccount billedAccount = paymentMethodManager.getAccountWithIndex(0);
        // Example: no account selected, methods [CASH, CARD], and the index 0 account supports
        // BILL, so the rows become cash, card, billing.
        if (account == null && methods != null && paymentMethodManager.hasPaymentMethodForAccount(PaymentMethod.BILL, billedAccount)) {
            // Copied before adding, so the list the manager returned is left as it was.
            methods = new ArrayList<PaymentMethod>(methods);
            methods.add(PaymentMethod.BILL);
        }
        if (methods != null) {
            for (PaymentMethod method : methods) {
                // A method other than these three adds no row; billing reuses the money icon.
                switch (method) {
                    case CASH:
                        // Each row's tag is the method's ordinal, which the OK listener maps back
                        // through getPaymentMethodForOrdinal.
                        wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(method.ordinal(), getString(R.string.payment_pay_with_cash), getString(R.string.icon_money)));
                        break;
                    case CARD:
                        wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(method.ordinal(), getString(R.string.payment_pay_with_card), getString(R.string.icon_card_payment)));
                        break;
                    case BILL:
                        wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(method.ordinal(), getString(R.string.payment_billing), getString(R.string.icon_money)));
                        break;
                }
            }
        }

        mPaymentTypesRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_booking_payment_method_recycler_view);
        mPaymentTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPaymentTypesRecyclerAdapter = new PaymentTypesRecyclerAdapter(getActivity());
        mPaymentTypesRecyclerAdapter.setPaymentMethodClickListener(this);
        mPaymentTypesRecyclerAdapter.setPaymentMethods(wrappers);
        // The current method starts checked.
        PaymentMethod current = paymentMethodManager.getPaymentMethodSelectionHelper().getPaymentMethod();
        // With no current method, no row starts checked and mSelectedTag stays PAYMENT_METHOD_NONE
        // until a row is tapped. If that maps to null, OK sets nothing and only closes.
        if (current != null) {
            mSelectedTag = current.ordinal();
            mPaymentTypesRecyclerAdapter.setSelected(current.ordinal());
        }
        mPaymentTypesRecyclerView.setAdapter(mPaymentTypesRecyclerAdapter);

        mCloseButton = (Button) view.findViewById(R.id.dialog_booking_payment_method_button_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing drops any row tapped since the dialog opened.
                dismiss();
            }
        });

        mOkButton = (Button) view.findViewById(R.id.dialog_booking_payment_method_button_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag of the last tapped row, or of the method that was current when the
                // dialog opened.
                PaymentMethod method = paymentMethodManager.getPaymentMethodForOrdinal(mSelectedTag);
                if (method == PaymentMethod.CARD) {
                    ProviderManager$ProviderListItem provider = mApp.getBookingManager().getProviderListItem();
                    // Cards are looked up for the booking's provider by its dispatch id and card
                    // payment processor.
                    List<ClientCard> cards = mApp.getPaymentManager().getCardsForCompany(provider.mProvider.mDispatchId, provider.mCardPayProcessor);
                    if (cards.size() > 0) {
                        // With several stored cards, the first one in the returned list is used.
                        paymentMethodManager.getPaymentMethodSelectionHelper().setPaymentMethod(PaymentMethod.CARD, cards.get(0));
                    } else {
                        // The registration selects the card method with the new card once it
                        // succeeds.
                        PaymentRegisterCardDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "PaymentRegisterCardDialogFragment");
                    }
                } else if (method == PaymentMethod.BILL && paymentMethodManager.getPaymentMethodSelectionHelper().getAccount() == null) {
                    // The account's requirements dialog selects the account once its fields are
                    // filled in; selecting a billed account selects billing.
                    if (PaymentMethodManager.ExtraDataRequirements.getRequirements(billedAccount).hasRequirements()) {
                        // The requirements dialog gets only the billed account's id.
                        PaymentAccountRequirementsDialogFragment.newInstance(billedAccount.mId).show(getActivity().getSupportFragmentManager(), "PaymentAccountRequirementsDialogFragment");
                    } else {
                        // No extra fields are needed, so the billed account is selected straight
                        // away.
                        paymentMethodManager.getPaymentMethodSelectionHelper().setAccount(billedAccount);
                    }
                } else if (method != null) {
                    // Covers cash, and billing when an account is already selected.
                    paymentMethodManager.getPaymentMethodSelectionHelper().setPaymentMethod(method);
                }
                // Runs in every branch, including when a registration or requirements dialog has
                // just been opened.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void selectPaymentMethod(int paymentMethodTag) {
        // Called by the adapter on a row tap. It only records the choice, which is applied when OK
        // is pressed.
        mSelectedTag = paymentMethodTag;
    }
}
