/*
 * Shows card payment records as rows, newest closed first. setCardReceipts wraps each record,
 * sorts the wrappers by JobCardPayMetaWrapper's ordering, stores them as an array and refreshes
 * the list. getCardReceipt and getCardReceipts return records in that sorted order, so an index
 * from the list maps straight to its record.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FailedPaymentsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Starting with an empty array makes the count 0 before any receipts are set, rather than
     * null.
     */
    private JobCardPayMetaWrapper[] mJobCardPayMetas = new JobCardPayMetaWrapper[0];

    public FailedPaymentsListRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardRequestViewHolder(this, LayoutInflater.from(parent.getContext())
                                                             .inflate(R.layout.view_payment_failed_list_item,
                                                                      parent,
                                                                      false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardRequestViewHolder vh = (CardRequestViewHolder)holder;
        // The adapter's context is passed on with the wrapper at this position.
        vh.update(mJobCardPayMetas[position], mContext);
    }

    @Override
    public int getItemCount() {
        return mJobCardPayMetas.length;
    }

    public JobCardPayMeta getCardReceipt(int i) {
        return mJobCardPayMetas[i].mJobCardPayMeta;
    }
    /**
     * Timestamps 100, 300 and 200 end up ordered 300, 200, 100; Collections.sort is stable, so
     * records closed at the same time keep their input order.
     */
    public void setCardReceipts(List<JobCardPayMeta> jobCardPayMetas) {
        List<JobCardPayMetaWrapper> list = new ArrayList<JobCardPayMetaWrapper>();
        for (JobCardPayMeta jobCardPayMeta : jobCardPayMetas)
            list.add(new JobCardPayMetaWrapper(this, jobCardPayMeta));
        Collections.sort(list);
        // An array of exactly the list's size is filled in place by toArray and returned.
        mJobCardPayMetas = new JobCardPayMetaWrapper[list.size()];
        mJobCardPayMetas = list.toArray(mJobCardPayMetas);
        this.notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, so changing it does not change the adapter's rows.
     */
    public ArrayList<JobCardPayMeta> getCardReceipts() {
        ArrayList<JobCardPayMeta> jobCardPayMetas = new ArrayList<>();
        for (int i=0; i<mJobCardPayMetas.length; i++)
            jobCardPayMetas.add( mJobCardPayMetas[i].mJobCardPayMeta );
        return jobCardPayMetas;
    }

}
