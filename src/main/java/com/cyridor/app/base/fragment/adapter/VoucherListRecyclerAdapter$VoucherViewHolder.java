/*
 * Shows one voucher row: label, message, value and currency. With a discount_rate of 0, update
 * shows the fixed amount through the price formatter. Otherwise it shows the rate divided by 10,
 * rounded down, followed by a percent sign, so a rate of 155 shows "15%". The currency text is set
 * in both cases.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;

public class VoucherListRecyclerAdapter$VoucherViewHolder extends RecyclerView.ViewHolder {

    private TextView mLabelTextView;
    private TextView mMessageTextView;

    private TextView mAmountTextView;
    private TextView mCurrencyTextView;

    final VoucherListRecyclerAdapter mAdapter;

    public VoucherListRecyclerAdapter$VoucherViewHolder(VoucherListRecyclerAdapter adapter, View itemView) {
        super(itemView);

        mAdapter = adapter;

        this.mLabelTextView = (TextView) itemView.findViewById(R.id.view_voucher_list_item_text_view_label);
        this.mMessageTextView = (TextView) itemView.findViewById(R.id.view_voucher_list_item_text_view_message);
        this.mAmountTextView = (TextView) itemView.findViewById(R.id.view_voucher_list_item_text_view_amount);
        this.mCurrencyTextView = (TextView) itemView.findViewById(R.id.view_voucher_list_item_text_view_currency);
    }

    public void update(Voucher voucher) {
        mLabelTextView.setText(voucher.label);
        mMessageTextView.setText(voucher.message);

        // Only a rate of exactly 0 selects the fixed amount; any other rate, negative ones
        // included, takes the percentage branch.
        if (voucher.value.discount_rate == 0) {
            mAmountTextView.setText(PriceFormatter.formatAmountOptionalDeciamal(voucher.value.fixed_amount));
        } else {
            // Math.floor rounds down before the int cast, so 159 / 10.0 = 15.9 shows as "15%".
            mAmountTextView.setText(String.format("%d", (int) Math.floor(voucher.value.discount_rate / 10.0)) + "%");
        }

        mCurrencyTextView.setText(voucher.value.currency);
    }

}
