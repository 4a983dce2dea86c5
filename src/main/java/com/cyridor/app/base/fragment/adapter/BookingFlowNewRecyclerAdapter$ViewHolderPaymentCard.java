/*
 * Shows the selected payment method and a multi-line details text built in a StringBuilder. The
 * method comes from the payment method selection helper. For card payment the masked card number
 * is added first. When an account is selected, its name and any reference, project and cost code
 * follow, then any e-ticket code and selected promo code. Each extra line is prefixed with a
 * newline, and the text is set once at the end.
 */
package com.cyridor.app.base.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;

import java.util.Locale;

public class BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard extends BookingFlowNewRecyclerAdapter$ViewHolderBookingCard {

    final BookingFlowNewRecyclerAdapter adapter;

    protected TextView paymentMethodTextView;
    protected TextView paymentMethodDetailsTextView;

    public BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard(BookingFlowNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        paymentMethodTextView = (TextView) view.findViewById(R.id.booking_flow_card_payment_text_view_payment_method);
        paymentMethodDetailsTextView = (TextView)view.findViewById(R.id.booking_flow_card_payment_text_view_payment_method_details);
    }

    @Override
    public void bind(BookingFlowFragmentNew$BookingCard card) {
        // Update view's content
        StringBuilder details = new StringBuilder();

        PaymentMethodManager.PaymentMethod pm = adapter.mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod();
        // Any method other than BILL, CARD or CASH, null included, shows the select-payment-method
        // prompt.
        if(pm == PaymentMethodManager.PaymentMethod.BILL ) {
            paymentMethodTextView.setText(adapter.mApp.getString(R.string.payment_bill_account));
        } else if(pm == PaymentMethodManager.PaymentMethod.CARD) {
            paymentMethodTextView.setText(adapter.mApp.getString(R.string.payment_pay_with_card));
            ProviderManager$ProviderListItem pli = adapter.mApp.getBookingManager().getProviderListItem();

            // Starts as the no-card text. When the provider has cards for its dispatch id and card
            // pay processor, it becomes the selected card's masked number, or an empty string if
            // the helper holds no card.
            String maskedNumber = adapter.mApp.getString(R.string.card_no_card_registered);
            if(adapter.mApp.getPaymentManager().getCardsForCompany(pli.mProvider.mDispatchId, pli.mCardPayProcessor).size() > 0) {
                ClientCard card2 = (ClientCard) adapter.mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getExtra();
                if (card2 != null) {
                    maskedNumber = card2.masked_number;
                } else {
                    maskedNumber = "";
                }
            }
            details.append(maskedNumber);
        } else if (pm == PaymentMethodManager.PaymentMethod.CASH) {
            paymentMethodTextView.setText(adapter.mApp.getString(R.string.payment_pay_with_cash));
        } else {
            paymentMethodTextView.setText(adapter.mApp.getString(R.string.payment_select_payment_method));
        }

        BaseAccount acc = adapter.mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount();
        // Reference, project and cost code lines are added only under a selected account, and only
        // when non-empty.
        if(acc != null) {
            details.append("\n" + acc.mCName);
            if (adapter.mApp.getBookingManager().getReference() != null && adapter.mApp.getBookingManager().getReference().length() > 0) {
                details.append("\n" + adapter.mApp.getString(R.string._acc_extra_reference) + ": "  + adapter.mApp.getBookingManager().getReference());
            }

            if (adapter.mApp.getBookingManager().getProject() != null && adapter.mApp.getBookingManager().getProject().length() > 0) {
                details.append("\n" + adapter.mApp.getString(R.string._acc_extra_project) + ": " + adapter.mApp.getBookingManager().getProject());
            }

            if (adapter.mApp.getBookingManager().getCostCode() != null && adapter.mApp.getBookingManager().getCostCode().length() > 0) {
                details.append("\n" + adapter.mApp.getString(R.string._acc_cost_code) + ": " + adapter.mApp.getBookingManager().getCostCode());
            }
        }

        // The e-ticket line is added whatever the payment method or account, with the code wrapped
        // in single quotes.
        if (adapter.mApp.getBookingManager().getEticketCode() != null && adapter.mApp.getBookingManager().getEticketCode().length() > 0) {
            details.append("\n" + adapter.mApp.getString(R.string.E_ticket) + " '" + adapter.mApp.getBookingManager().getEticketCode() + "'");
        }

        if(adapter.mApp.getBookingManager().getSelectedVoucher() != null) {
            Voucher v = adapter.mApp.getBookingManager().getSelectedVoucher();
            details.append("\n" + adapter.mApp.getString(R.string.Promo_code) + ": " + v.label + " (");
            // A zero discount_rate means a fixed amount. The currency is upper-cased with
            // Locale.US so the device locale cannot change the letters.
            if(v.value.discount_rate == 0) {
                details.append(PriceFormatter.formatAmountOptionalDeciamal(v.value.fixed_amount));
                details.append(" " + v.value.currency.toUpperCase(Locale.US));
            } else {
                // Otherwise the rate is read as tenths of a percent and floored: 155 gives 15.5,
                // which prints as "15%".
                details.append(String.format("%d", (int) Math.floor(v.value.discount_rate / 10.0)) + "%");
            }

            details.append(")");
        }

        paymentMethodDetailsTextView.setText(details.toString());



    }
}
