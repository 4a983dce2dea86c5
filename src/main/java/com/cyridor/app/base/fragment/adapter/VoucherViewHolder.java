/*
 * Holds the label, message, amount and currency views of one e-ticket row.
 * ETicketListRecyclerAdapter builds it around each inflated row and calls update with the ticket
 * at the bound position.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;

public class VoucherViewHolder extends RecyclerView.ViewHolder {

    final ETicketListRecyclerAdapter adapter;
    private TextView mLabelTextView;
    private TextView mMessageTextView;
    private TextView mCurrencyTextView;
    private TextView mAmountTextView;

    public VoucherViewHolder(ETicketListRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter=adapter;
        // Views are found once and reused as the holder is recycled; each id must exist in the
        // inflated row layout or its field stays null.
        mLabelTextView = (TextView) itemView.findViewById(R.id.view_eticket_list_item_text_view_label);
        mMessageTextView = (TextView) itemView.findViewById(R.id.view_eticket_list_item_text_view_message);
        mAmountTextView = (TextView) itemView.findViewById(R.id.view_eticket_list_item_text_view_amount);
        mCurrencyTextView = (TextView) itemView.findViewById(R.id.view_eticket_list_item_text_view_currency);
    }

    /**
     * Called on every bind, and the same holder is reused for other tickets as rows scroll, so any
     * view set here must be set for every ticket.
     */
    public void update(ETicketWrapper etic) {
    }

}
