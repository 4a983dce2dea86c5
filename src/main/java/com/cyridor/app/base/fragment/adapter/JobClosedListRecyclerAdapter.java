/*
 * Shows a user's closed jobs as cards in a RecyclerView, using the same flow as the active list:
 * setStampedJobs sorts wrappers by descending job id and triggers a redraw, and onBindViewHolder
 * fills each card. The card time comes from the first non-zero time among pick-up, scheduled,
 * start and closed. The price comes from the fare JSON stored on the job, and a positive paid
 * amount replaces it. Distance and ride duration appear when the route and state times allow. A
 * tap opens a BookingReceiptRateFragment for the job through the hosting activity.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.BookingReceiptRateFragment;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.devicetracker.tariff.RideFare;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobClosedListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Empty until setStampedJobs runs, so getItemCount starts at 0. setStampedJobs replaces the
     * whole array and never edits it in place.
     */
    StampedJobWrapper[] mStampedJobs = new StampedJobWrapper[0];
    FragmentActivity mContext;

    private CyriDorAppBase mApp;
    /**
     * Holds the same activity as mContext.
     */
    private FragmentActivity mParentActivity;

    /**
     * The activity is both the context for addFragment and the source of the application. Its
     * application must be a CyriDorAppBase.
     */
    public JobClosedListRecyclerAdapter(FragmentActivity context)
    {
        mContext = context;
        mApp = (CyriDorAppBase) mContext.getApplicationContext();
        mParentActivity= context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_closed_job_list_item, parent, false);
        return new ClosedJobListItemView(view);
    }

    @Override
    public int getItemCount()
    {
        return mStampedJobs.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // This cast holds because onCreateViewHolder only creates ClosedJobListItemView holders.
        ClosedJobListItemView view = (ClosedJobListItemView) holder;
        final StampedJobWrapper wrapper = mStampedJobs[position];
        // The click listener reads mStampedJobs[pos] when the tap happens, so it uses the array
        // current at that moment.
        final int pos = position;

        view.mClosedTextView.setText("#" + Long.toString(wrapper.mStampedJob.mJob.mId));

        // Reset on every bind because holders are recycled.
        view.mIsSharedIcon.setVisibility(View.GONE);

        // Every time and date string on the card uses this one offset.
        int localTimeOffset= wrapper.mStampedJob.mTimeZoneOffset;

        // Tries the times in a fixed order: pick-up, scheduled, started, closed. Example: pick-up
        // 0 and a non-zero scheduled time shows the scheduled time. If all four are 0, the time
        // and date text are left unchanged.
        if (wrapper.mStampedJob.mJob.mStateTimes.mTimePickedUp != 0) {
            view.mWhenTimeTextView.setText(TimeFormatter.jobWhenStringTime(wrapper.mStampedJob.mJob.mStateTimes.mTimePickedUp, localTimeOffset));
            view.mWhenDateTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mStampedJob.mJob.mStateTimes.mTimePickedUp, localTimeOffset));
        }
        else if(wrapper.mStampedJob.mJob.mScheduledWhen != 0)
        {
            view.mWhenTimeTextView.setText(TimeFormatter.jobWhenStringTime(wrapper.mStampedJob.mJob.mScheduledWhen, localTimeOffset));
            view.mWhenDateTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mStampedJob.mJob.mScheduledWhen, localTimeOffset));
        }
        else if (wrapper.mStampedJob.mJob.mStateTimes.mTimeStarted != 0) {
            view.mWhenTimeTextView.setText(TimeFormatter.jobWhenStringTime(wrapper.mStampedJob.mJob.mStateTimes.mTimeStarted, localTimeOffset));
            view.mWhenDateTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mStampedJob.mJob.mStateTimes.mTimeStarted, localTimeOffset));
        }
        else if (wrapper.mStampedJob.mJob.mStateTimes.mClosed != 0)
        {
            view.mWhenTimeTextView.setText(TimeFormatter.jobWhenStringTime(wrapper.mStampedJob.mJob.mStateTimes.mClosed, localTimeOffset));
            view.mWhenDateTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mStampedJob.mJob.mStateTimes.mClosed, localTimeOffset));

        }

        // Cleared first so that a row with no fare, distance or duration shows blank text, not
        // values from a recycled row.
        view.mPriceTextView.setText("");
        view.mDurationTextView.setText("");
        view.mDistanceTextView.setText("");

        ClientJob job = wrapper.mStampedJob.mJob;

        // No price is shown for jobs whose account source is 19
        boolean useStoredPrice = job.mAccount.mSource != 19;
        // The stored fare JSON is turned back into a string and mapped to a RideFare with the
        // shared mapper. If mapping throws IOException, a warning is logged, fare stays null and
        // binding carries on.
        RideFare fare = null;
        try {
            fare = CommonJSONMapper.get().readValue(wrapper.mStampedJob.mJob.getExtra().getJsonFare().toString(), RideFare.class);
        } catch (IOException e) {
            Log.w(JobClosedListRecyclerAdapter.class.getName(), "Failed to get ride fare for job with ID " + job.mId);
        }


        if (fare != null && useStoredPrice) {
            boolean floatingPriceAvailable = fare.mType == 0 ? true : false;

            if (floatingPriceAvailable) {
            } else {
            }
            // String.format uses the default locale. Example: currency EUR and price 12.5 give
            // "EUR 12.50", or "EUR 12,50" in a comma-decimal locale.
            String txt = String.format("%s %.2f", fare.mCurrency, fare.mPrice);
            view.mPriceTextView.setText(txt);
        }
        // A positive paid amount overwrites the fare price set just above. Example: fare 20 and
        // paid 18 shows 18.00. With no fare the currency part is empty, leaving a leading space
        // before the number.
        if (wrapper.mStampedJob.mJob.mAccount.mPricePaid > 0 && useStoredPrice) {
            String txt = String.format("%s %.2f", fare != null ? fare.mCurrency : "", job.mAccount.mPricePaid);
            view.mPriceTextView.setText(txt);
        }


        // A distance of 0 or less hides the distance row. When the route is null its visibility is
        // not touched.
        if (wrapper.mStampedJob.mJob.mRoute != null) {
            if (wrapper.mStampedJob.mJob.mRoute.mDistance > 0) {
                view.mDistanceLayoutContainer.setVisibility(View.VISIBLE);
                view.mDistanceTextView.setText(DistanceFormatter.distanceToString(wrapper.mStampedJob.mJob.mRoute.mDistance));
            } else {
                view.mDistanceLayoutContainer.setVisibility(View.GONE);
            }
        }

        // Both times must be positive and drop-off must come after pick-up. The difference is
        // divided by 1000 before formatting. Example: 1,900,000 − 1,000,000 = 900,000, which
        // passes 900.
        if (wrapper.mStampedJob.mJob.mStateTimes != null && wrapper.mStampedJob.mJob.mStateTimes.mTimeDropOff > 0 && wrapper.mStampedJob.mJob.mStateTimes.mTimePickedUp > 0) {
            long duration = wrapper.mStampedJob.mJob.mStateTimes.mTimeDropOff - wrapper.mStampedJob.mJob.mStateTimes.mTimePickedUp;

            if (duration > 0) {
                String txt = TimeFormatter.digitalDurationToString((int) (duration / 1000));
                view.mDurationTextView.setText(txt);
            }
        }


        view.mStatusTextView.setText(TextResUtils.getExtendedJobStateToResId(wrapper.mStampedJob.mJob.mState));

        // Unlike the route check above, this line reads mRoute without a null test.
        view.mPickUpTextView.setText(wrapper.mStampedJob.mJob.mRoute.mFromText);

        // The route icons and drop-off row appear only for a valid destination. Both branches set
        // visibility for recycled rows.
        if (wrapper.mStampedJob.mJob.mRoute.mTo.isValid()) {
            view.mDropOffTextView.setText(wrapper.mStampedJob.mJob.mRoute.mToText);
            view.itemView.findViewById(R.id.view_closed_job_list_item_ride_icon).setVisibility(View.VISIBLE);
            view.itemView.findViewById(R.id.view_closed_job_list_item_destination_icon).setVisibility(View.VISIBLE);
            view.mDropOffView.setVisibility(View.VISIBLE);
        } else {
            view.itemView.findViewById(R.id.view_closed_job_list_item_ride_icon).setVisibility(View.GONE);
            view.itemView.findViewById(R.id.view_closed_job_list_item_destination_icon).setVisibility(View.GONE);
            view.mDropOffView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener. mContext must be a CyriDorBase, or the tap throws
        // ClassCastException.
        view.mCardBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookingReceiptRateFragment bookingReceiptRateFragment = BookingReceiptRateFragment.newInstance(mStampedJobs[pos].mStampedJob.mJob.mId);
                ((CyriDorBase)mContext).addFragment(bookingReceiptRateFragment);
            }
        });

    }


    /**
     * The position is in sorted order, so 0 is the highest job id.
     */
    public MyJobsTracker.StampedJob getStampedJob(int position)
    {
        return mStampedJobs[position].mStampedJob;
    }


    /**
     * Example: ids 5, 12, 8 are stored as 12, 8, 5. A null list throws NullPointerException in the
     * loop.
     */
    public void setStampedJobs(List<MyJobsTracker.StampedJob> stampedJobs)
    {
        List<StampedJobWrapper> wrappers= new ArrayList<StampedJobWrapper>();
        for(MyJobsTracker.StampedJob stamped: stampedJobs)
        {
            wrappers.add(new StampedJobWrapper(stamped));

        }
        Collections.sort(wrappers);

        mStampedJobs= new StampedJobWrapper[wrappers.size()];
        // toArray fills the presized array and returns it.
        mStampedJobs= wrappers.toArray(mStampedJobs);

        notifyDataSetChanged();
    }


    /**
     * Builds a new list in display order each call. The StampedJob objects inside are shared with
     * the adapter.
     */
    public ArrayList<MyJobsTracker.StampedJob> getcardRequests()
    {
        ArrayList<MyJobsTracker.StampedJob> jobs= new ArrayList<>();

        for(int i=0;i<mStampedJobs.length;i++)
        {
            jobs.add(mStampedJobs[i].mStampedJob);
        }

        return jobs;
    }

    /**
     * Looks up the card's child views once per inflation for reuse on each bind.
     */
    public static class ClosedJobListItemView extends RecyclerView.ViewHolder
    {
        protected TextView mClosedTextView;
        protected TextAwesome mIsSharedIcon;
        protected TextView mWhenTimeTextView;
        protected TextView mWhenDateTextView;
        protected TextView mPriceTextView;
        protected TextView mDurationTextView;
        protected View mDistanceLayoutContainer;
        protected TextView mDistanceTextView;
        protected TextView mStatusTextView;
        protected TextView mPickUpTextView;
        protected LinearLayout mDropOffView;
        protected TextView mDropOffTextView;

        protected CardView mCardBackground;

        public ClosedJobListItemView(View itemView)
        {
            super(itemView);
            mClosedTextView= (TextView)itemView.findViewById(R.id.closedTextView);
            mIsSharedIcon= (TextAwesome)itemView.findViewById(R.id.isSharedIcon);
            mWhenTimeTextView= (TextView)itemView.findViewById(R.id.view_closed_job_list_item_time);
            mWhenDateTextView= (TextView)itemView.findViewById(R.id.view_closed_job_list_item_date);
            mPriceTextView= (TextView)itemView.findViewById(R.id.view_closed_job_list_item_price);
            mDurationTextView= (TextView)itemView.findViewById(R.id.view_closed_job_list_item_bookings_duration);
            mDistanceLayoutContainer= itemView.findViewById(R.id.view_closed_job_list_item_distance_row);
            mDistanceTextView= (TextView)itemView.findViewById(R.id.view_closed_job_list_item_bookings_distance);
            mStatusTextView= (TextView)itemView.findViewById(R.id.statusTextView);
            mPickUpTextView= (TextView)itemView.findViewById(R.id.pickUpTextView);
            mDropOffView= (LinearLayout) itemView.findViewById(R.id.dropOffView);
            mDropOffTextView= (TextView)itemView.findViewById(R.id.dropOffTextView);
            mCardBackground= (CardView)itemView.findViewById(R.id.view_closed_job_list_item_card);

        }

        public void update(StampedJobWrapper wrapper)
        {
        }
    }

    /**
     * A non-static inner class, so each wrapper keeps a reference to its adapter.
     */
    public class StampedJobWrapper implements Comparable<StampedJobWrapper>
    {
        public MyJobsTracker.StampedJob mStampedJob;

        public StampedJobWrapper(MyJobsTracker.StampedJob stampedJob)
        {
            mStampedJob= stampedJob;
        }


        // Orders by descending job id, newest first
        @Override
        public int compareTo(StampedJobWrapper another)
        {
            // Explicit comparisons avoid casting a long difference to int. Example: ids 3 and 7
            // give 1, placing 3 after 7. Equal ids keep input order under the stable
            // Collections.sort.
            if(mStampedJob.mJob.mId < another.mStampedJob.mJob.mId)
            {
                return 1;
            }
            else if(mStampedJob.mJob.mId > another.mStampedJob.mJob.mId)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

}
