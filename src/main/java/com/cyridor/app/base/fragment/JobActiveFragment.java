/*
 * Lists the user's open jobs in a recycler view, with a spinner shown until the first update.
 * onCreateView stores the application object and builds the list, adapter, info card and spinner.
 * The hosting bookings screen later calls updateList, which reads every stamped job from the jobs
 * tracker, keeps the open ones and gathers their ride-share tickets by job id. Both go to the
 * adapter. updateList depends on onCreateView having run first and does nothing while mApp is
 * still null.
 */
package com.cyridor.app.base.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.adapter.JobActiveListRecyclerAdapter;
import com.cyridor.app.base.fragment.widget.CustomRecyclerView;
import com.cyridor.app.managers.MyJobsTracker.StampedJob;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JobActiveFragment extends Fragment {

    private CardView         mInfoCardView;
    private CustomRecyclerView   mActiveListView;
    private ProgressBar           mProgressBar;
    private JobActiveListRecyclerAdapter mActiveListAdapter;

    private CyriDorAppBase mApp;

    public JobActiveFragment()
    {

    }

    public static JobActiveFragment newInstance() {
        JobActiveFragment fragment = new JobActiveFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mApp is set only here, so a non-null mApp also means the views below exist when
        // updateList runs.
        mApp = (CyriDorAppBase)this.getActivity().getApplication();

        View rootView = inflater.inflate(R.layout.fragment_bookings_active, null);

        mActiveListView = (CustomRecyclerView) rootView.findViewById(R.id.activeBookingsListView);
        mActiveListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Newly added rows animate in over 300 ms.
        mActiveListView.getItemAnimator().setAddDuration(300);

        mActiveListAdapter = new JobActiveListRecyclerAdapter(getActivity());
        mActiveListView.setAdapter(mActiveListAdapter);

        mInfoCardView = (CardView) rootView.findViewById(R.id.fragment_bookings_active_info_layout);
        // The info card starts hidden, and neither branch of updateList in this fragment makes it
        // visible.
        mInfoCardView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.fragment_bookings_active_progressbar);
        // Tints the spinner by multiplying its drawable with a fixed colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                0x44444444, PorterDuff.Mode.MULTIPLY);
        // The spinner stays visible until updateList gets past its mApp check.
        mProgressBar.setVisibility(View.VISIBLE);



        return rootView;
    }

    /**
     * Returns the on-screen row view when pos is visible, otherwise a freshly built one from the
     * adapter. For example, with first visible position 10 and 5 children, the last is 14, so pos
     * 12 maps to child index 2, while pos 20 asks the adapter for a new view with no recycled
     * view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null)
            return;
    }



    public void updateList()
    {
        // Called before onCreateView has run: there are no views to update yet.
        if (mApp == null) {
            return;
        }
        // The spinner is hidden even when the session is closed, in which case the list is left as
        // it was.
        mProgressBar.setVisibility(View.GONE);
        if (mApp.getClientSessionManager().isSessionOpen())
        {

            ArrayList<StampedJob> sJobs = mApp.getBookerManager().getMyJobsTracker().getStampedJobs();
            ArrayList<StampedJob> activeList = new ArrayList<StampedJob>();
            HashMap<Long, RideShareTicket> rideShareTickets = new HashMap<Long, RideShareTicket>();


            for (StampedJob sJ:sJobs)
            {
                // Only open jobs are kept. Each one's ride-share ticket, if the tracker has one,
                // is stored under the job id so the adapter can pair it with its row.
                if (sJ.mJob.isOpen())
                {
                    activeList.add(sJ);
                    if (mApp.getBookerManager().getMyJobsTracker().hasRideShareTicket(sJ.mJob.mId))
                    {
                        rideShareTickets.put(sJ.mJob.mId, mApp.getBookerManager().getMyJobsTracker().getRideShareTicket(sJ.mJob.mId));
                    }
                }
            }

            // activeList is never null here. When it is empty, the adapter is not given new data,
            // so it keeps its previous contents while the list itself is hidden.
            if (activeList != null && activeList.size() > 0)
            {
                mActiveListAdapter.setRideShareTickets(rideShareTickets);
                mActiveListAdapter.setStampedJobs(activeList);
                mInfoCardView.setVisibility(View.GONE);
                mActiveListView.setVisibility(View.VISIBLE);
            }
            else
            {
                mInfoCardView.setVisibility(View.GONE);
                mActiveListView.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
