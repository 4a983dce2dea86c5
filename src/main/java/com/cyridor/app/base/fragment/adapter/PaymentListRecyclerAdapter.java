/*
 * Lists past card-payment requests in a RecyclerView, newest first, and starts loading a request
 * when its card is tapped. setCardRequests wraps each JobCardPayMeta in a Comparable wrapper,
 * sorts by request timestamp descending, stores the result as an array and refreshes the list.
 * Binding fills each card from that array, and a tap shows an "opening" overlay before asking the
 * payment manager to load the request by job id. The holder's startLoading and stopLoading toggle
 * that overlay, and getCardRequests hands back the unwrapped entries in the sorted order.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    CyriDorAppBase mApp;
    /**
     * Starts as an empty array so getItemCount returns 0 before any data is set; it is replaced as
     * a whole on each setCardRequests rather than edited in place.
     */
    JobCardPayMetaWrapper[] mJobCardPayMetas = new JobCardPayMetaWrapper[0];
    private Context mContext;

    public PaymentListRecyclerAdapter(Context context) {
        this.mContext = context;
        // Going through getApplicationContext lets any Context, activity or otherwise, reach the
        // shared application object.
        this.mApp = (CyriDorAppBase)mContext.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_list_item, parent, false);
        // There is only one row layout, so viewType is ignored.
        return new CardRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CardRequestViewHolder cardHolder = (CardRequestViewHolder)holder;
        // update also hides the overlay, so a recycled holder that was loading does not show a
        // stale "opening" message on a new entry.
        cardHolder.update(mJobCardPayMetas[position], mContext);
        cardHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request is made; the job id comes from the entry
                // at the position captured when this row was bound.
                cardHolder.startLoading();
                mApp.getPaymentManager().loadRequest(mJobCardPayMetas[position].mJobCardPayMeta.job_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mJobCardPayMetas.length;
    }

    public void setCardRequests(List<JobCardPayMeta> JobCardPayMeta) {
        // The argument must be non-null; its own order is left untouched because the entries are
        // copied into a new list before sorting.
        List<JobCardPayMetaWrapper> sorted = new ArrayList<JobCardPayMetaWrapper>();
        for(JobCardPayMeta s : JobCardPayMeta) {
            sorted.add(new JobCardPayMetaWrapper(s));
        }
        // Collections.sort is stable, so entries with equal timestamps keep their input order;
        // timestamps 100, 300, 200 end up as 300, 200, 100.
        Collections.sort(sorted);
        mJobCardPayMetas = new JobCardPayMetaWrapper[sorted.size()];
        // toArray fills the pre-sized array, so the stored array holds exactly sorted.size()
        // entries.
        mJobCardPayMetas = sorted.toArray(mJobCardPayMetas);
        // The whole list is redrawn because any item may have moved after sorting.
        notifyDataSetChanged();
    }

    public ArrayList<JobCardPayMeta> getCardRequests() {
        // The returned list is new each call and follows the sorted, newest-first order, not the
        // order given to setCardRequests.
        ArrayList<JobCardPayMeta> unwrippedCardRequests = new ArrayList<>();
        for(int i = 0; i < mJobCardPayMetas.length; i++) {
            unwrippedCardRequests.add(mJobCardPayMetas[i].mJobCardPayMeta);
        }
        return unwrippedCardRequests;
    }

    public class CardRequestViewHolder extends RecyclerView.ViewHolder {
        protected TextView mReceivedTextView;
        protected TextView mCompanyTextView;
        protected TextView mFareTextView;
        protected TextView mReferenceTextView;
        protected CardView mCardView;
        protected View mOpeningView;
        protected TextView mOpeningTextView;

        public CardRequestViewHolder(View itemView) {
            super(itemView);

            this.mReceivedTextView = (TextView) itemView.findViewById(R.id.receivedTextView);
            this.mCompanyTextView = (TextView) itemView.findViewById(R.id.companyTextView);
            this.mFareTextView = (TextView) itemView.findViewById(R.id.fareTextView);
            this.mReferenceTextView = (TextView) itemView.findViewById(R.id.referenceTextView);
            this.mOpeningView = itemView.findViewById(R.id.openingView);
            this.mOpeningTextView = (TextView) itemView.findViewById(R.id.openingTextView);
            this.mCardView = (CardView) itemView.findViewById(R.id.view_payment_list_item_cardview);
        }

        /**
         * The received column is the date and time of ts_requested joined by a space, the fare is
         * formatted with its currency, and the reference is "#" plus the job id, for example job
         * 42 shows "#42".
         */
        public void update(JobCardPayMetaWrapper JobCardPayMeta, Context context) {
            this.mReceivedTextView.setText(TimeFormatter.jobWhenStringDate(JobCardPayMeta.mJobCardPayMeta.ts_requested) + " " + TimeFormatter.jobWhenStringTime(JobCardPayMeta.mJobCardPayMeta.ts_requested));
            this.mCompanyTextView.setText(JobCardPayMeta.mJobCardPayMeta.company_name);
            this.mFareTextView.setText(PriceFormatter.formatAmount(JobCardPayMeta.mJobCardPayMeta.total_amount, JobCardPayMeta.mJobCardPayMeta.currency));
            this.mReferenceTextView.setText("#" + Long.toString(JobCardPayMeta.mJobCardPayMeta.job_id));
            this.mOpeningView.setVisibility(View.GONE);
        }

        public void startLoading() {
            // The opening text is set each time because a previous failure may have replaced it
            // with the failure message.
            mOpeningTextView.setText(R.string.payment_previous_payments_opening_ppp);
            mOpeningView.setVisibility(View.VISIBLE);
        }

        public void stopLoading(boolean failed) {
            // Does nothing unless loading was started; on failure the overlay stays visible with
            // the failure text, and on success it is hidden.
            if (mOpeningView.getVisibility() == View.VISIBLE) {
                if (failed) {
                    mOpeningTextView.setText(R.string.payment_previous_payments_opening_failed);
                } else {
                    mOpeningView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gives JobCardPayMeta a sort order without changing that class.
     */
    public class JobCardPayMetaWrapper implements Comparable<JobCardPayMetaWrapper>{

        public JobCardPayMeta mJobCardPayMeta;

        public JobCardPayMetaWrapper(JobCardPayMeta jobCardPayMeta) {
            this.mJobCardPayMeta = jobCardPayMeta;
        }

        // Newest request first
        public int compareTo(JobCardPayMetaWrapper arg0) {
            // Comparing with < and > rather than subtracting means large timestamps cannot
            // overflow the int result; with this.ts 100 and other.ts 200 it returns 1, so this
            // entry sorts after the newer one.
            if(mJobCardPayMeta.ts_requested < arg0.mJobCardPayMeta.ts_requested) {
                return 1;
            }
            else if(mJobCardPayMeta.ts_requested > arg0.mJobCardPayMeta.ts_requested) {
                return -1;
            }
            else {
                return 0;
            }
        }
    }
}
