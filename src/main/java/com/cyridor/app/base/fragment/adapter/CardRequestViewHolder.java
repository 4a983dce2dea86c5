/*
 * Shows one failed card payment as a row of four text views, filled from the record inside a
 * JobCardPayMetaWrapper. FailedPaymentsListRecyclerAdapter builds each holder around an inflated
 * row and calls update every time the row is bound to a new position.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

public class CardRequestViewHolder extends RecyclerView.ViewHolder {

    final FailedPaymentsListRecyclerAdapter adapter;
    protected CardView mCardView;
    private TextView mReceivedTextView;
    private TextView mCompanyTextView;
    private TextView mFareTextView;
    private TextView mReferenceTextView;

    public CardRequestViewHolder(FailedPaymentsListRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The views are found once per holder and kept, so rebinding a recycled row does not
        // search the view tree again; an id missing from the inflated layout leaves its field null
        // and update would then fail.
        mReceivedTextView = (TextView) itemView.findViewById(R.id.receivedTextView);
        mCompanyTextView = (TextView) itemView.findViewById(R.id.companyTextView);
        mFareTextView = (TextView) itemView.findViewById(R.id.fareTextView);
        mReferenceTextView = (TextView) itemView.findViewById(R.id.referenceTextView);
        mCardView = (CardView) itemView.findViewById(R.id.view_payment_list_item_cardview);
    }

    /**
     * The received text is the date string and time string of ts_closed joined by one space, and
     * the reference is the job id after a hash, so job_id 4521 shows "#4521"; recycled holders are
     * overwritten on every call, so each field is set each time.
     */
    public void update(JobCardPayMetaWrapper wrapper, Context context) {
        mReceivedTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mJobCardPayMeta.ts_closed) + " " + TimeFormatter.jobWhenStringTime(wrapper.mJobCardPayMeta.ts_closed));
        mCompanyTextView.setText(wrapper.mJobCardPayMeta.company_name);
        mFareTextView.setText(PriceFormatter.formatAmount(wrapper.mJobCardPayMeta.total_amount,
                                                          wrapper.mJobCardPayMeta.currency));
        mReferenceTextView.setText("#" + Long.toString(wrapper.mJobCardPayMeta.job_id));
    }

}
