/*
 * Lists the user's closed jobs in a recycler view, with a spinner and an info card for when there
 * are none. onCreateView stores the application object and builds the views. The bookings screen
 * later calls updateList, which filters the tracker's stamped jobs down to those that are not open
 * and passes them to the adapter. updateList does nothing until onCreateView has set mApp. It also
 * does nothing while the client session is closed, which leaves the spinner showing.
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
import com.cyridor.app.base.fragment.adapter.JobClosedListRecyclerAdapter;
import com.cyridor.app.base.fragment.widget.CustomRecyclerView;
import com.cyridor.app.managers.MyJobsTracker.StampedJob;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class JobClosedFragment extends Fragment {

    private CardView mInfoCardView;
    private ProgressBar           mProgressBar;
    private CustomRecyclerView mClosedListView;
    private JobClosedListRecyclerAdapter mClosedListAdapter;

    private CyriDorAppBase mApp;

    public JobClosedFragment() {

    }

    public static JobClosedFragment newInstance() {
        JobClosedFragment fragment = new JobClosedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (CyriDorAppBase)this.getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.fragment_bookings_closed, null);

        mClosedListAdapter = new JobClosedListRecyclerAdapter(getActivity());
        mClosedListView = (CustomRecyclerView) rootView.findViewById(R.id.closedBookingsListView);

        mClosedListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mClosedListView.getItemAnimator().setAddDuration(300);
        // The adapter field is assigned a second time here, and this second instance is the one
        // attached to the list and filled by updateList.
        mClosedListAdapter = new JobClosedListRecyclerAdapter(getActivity());
        mClosedListView.setAdapter(mClosedListAdapter);

        mInfoCardView = (CardView) rootView.findViewById(R.id.fragment_bookings_closed_info_layout);
        mInfoCardView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.fragment_bookings_closed_progressbar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                0x44444444, PorterDuff.Mode.MULTIPLY);
        mProgressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Returns the visible row view for pos, or has the adapter build a new one when pos is off
     * screen. For example, with first visible position 3 and 4 children, pos 5 returns child 2,
     * and pos 9 goes to the adapter.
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
        // Still null before onCreateView, so there are no views to touch yet.
        if (mApp == null) {
            return;
        }

        if (mApp.getClientSessionManager().isSessionOpen())
        {
            ArrayList<StampedJob> sJobs = mApp.getBookerManager().getMyJobsTracker().getStampedJobs();
            ArrayList<StampedJob> closedList = new ArrayList<StampedJob>();

            for (StampedJob sJ:sJobs)
            {
                // This filter is the opposite of the active tab's isOpen test, so each stamped job
                // belongs to just one of the two tabs.
                if (!sJ.mJob.isOpen())
                {
                    closedList.add(sJ);
                }
            }

            if (closedList != null && closedList.size() > 0)
            {
                mClosedListAdapter.setStampedJobs(closedList);

                mInfoCardView.setVisibility(View.GONE);
                mClosedListView.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no closed jobs, the info card replaces the list. The adapter keeps whatever
                // jobs it last received.
                mInfoCardView.setVisibility(View.VISIBLE);
                mClosedListView.setVisibility(View.GONE);
            }
            // The spinner is hidden only on the open-session path, unlike the active tab, which
            // hides it before checking the session.
            mProgressBar.setVisibility(View.GONE);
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
