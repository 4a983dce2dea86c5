/*
 * Shows a user's active jobs as cards in a RecyclerView. setStampedJobs wraps each job, sorts the
 * wrappers by descending job id, replaces mStampedJobs and asks the view to redraw.
 * onCreateViewHolder inflates a card, and ActiveJobListItemView looks up its child views once.
 * onBindViewHolder fills the card with the job id, the scheduled time or an as-soon-as-possible
 * label, the state, the pick-up and an optional drop-off. A tap on the card opens a
 * RideTrackerFragment for that job through the hosting activity.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.fragment.RideTrackerFragment;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.app.managers.MyJobsTracker;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class JobActiveListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Starts as an empty array so getItemCount is 0 before any data arrives. setStampedJobs
     * replaces the whole array and never edits it in place.
     */
    StampedJobWrapper[] mStampedJobs= new StampedJobWrapper[0];
    Context mContext;

    private CyriDorAppBase mApp;
    private HashMap<Long, RideShareTicket> mRideShareTickets;

    /**
     * ARGB values; the leading ff alpha byte makes each colour opaque.
     */
    private static final int GREEN = 0xff4aa500;
    private static final int ORANGE = 0xffffa500;
    private static final int RED = 0xffa50004;
    private static final int GREY = 0xffa6a6a6;

    public JobActiveListRecyclerAdapter(Context context)
    {
        mContext = context;
        // The application context must be a CyriDorAppBase or this cast throws
        // ClassCastException.
        mApp = (CyriDorAppBase)mContext.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_active_job_list_item, parent, false);
        return new ActiveJobListItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // This cast holds because onCreateViewHolder only creates ActiveJobListItemView holders.
        ActiveJobListItemView view= (ActiveJobListItemView)holder;

        final StampedJobWrapper wrapper= mStampedJobs[position];

        // The click listener reads mStampedJobs[pos] when the tap happens, so it uses the array
        // current at that moment, not the wrapper bound here.
        final int pos= position;
        view.mBookedTextView.setText("#" + Long.toString(wrapper.mStampedJob.mJob.mId));


        // Holders are recycled, so every bind resets the shared icon and header colour; otherwise
        // a row would keep the last job's look.
        view.mIsSharedIcon.setVisibility(View.GONE);

        view.mHeaderView.setBackgroundColor(GREY);

        // A scheduled time of 0 means no booked time. That case shows the as-soon-as-possible
        // string and clears the date so a recycled row keeps no old date.
        if(wrapper.mStampedJob.mJob.mScheduledWhen != 0)
        {
            view.mWhenTimeTextView.setText(TimeFormatter.jobWhenStringTime(wrapper.mStampedJob.mJob.mScheduledWhen, wrapper.mStampedJob.mTimeZoneOffset));
            view.mWhenDateTextView.setText(TimeFormatter.jobWhenStringDate(wrapper.mStampedJob.mJob.mScheduledWhen, wrapper.mStampedJob.mTimeZoneOffset));
        }
        else
        {
            view.mWhenTimeTextView.setText(mContext.getResources().getString(R.string.As_soon_as_possible));
            view.mWhenDateTextView.setText("");
        }

        view.mStatusTextView.setText(TextResUtils.getExtendedJobStateToResId(wrapper.mStampedJob.mJob.mState));

        view.mPickUpTextView.setText(wrapper.mStampedJob.mJob.mRoute.mFromText);

        // The route icons and drop-off row appear only for a valid destination. Both branches set
        // visibility because a recycled row may come from the other case.
        if(wrapper.mStampedJob.mJob.mRoute.mTo.isValid())
        {
            view.mDropOffTextView.setText(wrapper.mStampedJob.mJob.mRoute.mToText);
            view.itemView.findViewById(R.id.view_active_job_lit_item_ride_icon).setVisibility(View.VISIBLE);
            view.itemView.findViewById(R.id.view_active_job_lit_item_destination_icon).setVisibility(View.VISIBLE);
            view.mDropOffView.setVisibility(View.VISIBLE);
        } else
        {
            view.itemView.findViewById(R.id.view_active_job_lit_item_ride_icon).setVisibility(View.GONE);
            view.itemView.findViewById(R.id.view_active_job_lit_item_destination_icon).setVisibility(View.GONE);
            view.mDropOffView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener, replacing the one from the row's previous position.
        // Casting mContext to CyriDorBase needs the adapter's context to be that activity, or the
        // tap throws ClassCastException.
        view.mCardViewBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RideTrackerFragment fragment= RideTrackerFragment.newInstance(mStampedJobs[pos].mStampedJob.mJob.mId);
                ((CyriDorBase)mContext).addFragment(fragment);
            }
        });

    }

    /**
     * Maps a verification state to a background colour. Any state not listed leaves the background
     * as it was.
     */
    private void setRideShareStatusColor(RideShareTicket.VerificationState state, View v)
    {
        switch(state)
        {
            case ACCEPTED:
                v.setBackgroundColor(GREEN);
                break;
            case DENIED:
                v.setBackgroundColor(RED);
                break;
            case PENDING:
                v.setBackgroundColor(ORANGE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mStampedJobs.length;
    }

    public void setRideShareTickets(HashMap<Long, RideShareTicket> tickets)
    {
        mRideShareTickets= tickets;
    }

    /**
     * Gives the same value as getItemCount.
     */
    public int getCount()
    {
        return mStampedJobs.length;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The position is in sorted order, so 0 is the highest job id. An index outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public MyJobsTracker.StampedJob getStampedJob(int position)
    {
        return mStampedJobs[position].mStampedJob;
    }


    /**
     * Example: jobs with ids 5, 12, 8 are stored as 12, 8, 5. A null list throws
     * NullPointerException in the loop. notifyDataSetChanged makes the RecyclerView rebind every
     * visible row.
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
        // toArray fills the presized array and returns it, so the field ends up holding exactly
        // the sorted wrappers.
        mStampedJobs= wrappers.toArray(mStampedJobs);

        notifyDataSetChanged();
    }

    /**
     * Builds a new list in display order each call. Changing the list leaves the adapter
     * untouched, but the StampedJob objects inside are the same ones the adapter holds.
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
     * Looks up the card's child views once per inflation so binds can reuse them. The two route
     * icons are not cached and are looked up on each bind.
     */
    public static class ActiveJobListItemView extends RecyclerView.ViewHolder
    {
        protected View mHeaderView;
        protected TextView mBookedTextView;
        protected TextAwesome mIsSharedIcon;
        protected TextView mWhenTimeTextView;
        protected TextView mWhenDateTextView;
        protected TextView mStatusTextView;
        protected TextView mPickUpTextView;
        protected LinearLayout mDropOffView;
        protected TextView mDropOffTextView;

        protected CardView mCardViewBackground;

        public ActiveJobListItemView(View itemView)
        {
            super(itemView);
            mHeaderView= itemView.findViewById(R.id.headerView);
            mBookedTextView= (TextView)itemView.findViewById(R.id.bookedTextView);
            mIsSharedIcon= (TextAwesome)itemView.findViewById(R.id.isSharedIcon);
            mWhenTimeTextView= (TextView)itemView.findViewById(R.id.view_active_job_list_item_time);
            mWhenDateTextView= (TextView)itemView.findViewById(R.id.view_active_job_list_item_date);
            mStatusTextView= (TextView)itemView.findViewById(R.id.statusTextView);
            mPickUpTextView= (TextView)itemView.findViewById(R.id.pickUpTextView);
            mDropOffView= (LinearLayout)itemView.findViewById(R.id.dropOffView);
            mDropOffTextView= (TextView)itemView.findViewById(R.id.dropOffTextView);
            mCardViewBackground= (CardView)itemView.findViewById(R.id.view_active_job_list_item_card);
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
            // give 1, so 3 sorts after 7. Collections.sort is stable, so equal ids keep their
            // input order.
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
