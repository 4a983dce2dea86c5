/*
 * Hosts the active and closed bookings pages in a ViewPager tied to the activity's sliding tab
 * strip, and relays jobs-tracker events to both pages. onCreate builds both child fragments once
 * and subscribes to the tracker, and onDestroy unsubscribes. onResume asks the tracker to refresh.
 * When the tracker reports event code 1, the state becomes done and updateLists refreshes both
 * pages. The activity's tab strip is shown on start and resume and hidden on stop and when this
 * screen is paused on the back stack.
 */
package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.adapter.FragmentPagerAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.fragment.widget.SlidingTabLayout;
import com.cyridor.app.managers.MyJobsTracker.JobTrackerListener;
import com.cyridor.taxisaintjean.app.R;

public class MyBookingsFragment extends Fragment  implements OnBackstackChangeInterface,
															 JobTrackerListener
{

	private BookingsPagerAdapter mMyBookingsPagerAdapter;
	private ViewPager mViewPager;
	private CyriDorAppBase mApp;


	/**
	 * Indexed by page position. Both arrays hold two entries to match mNumOfTabs.
	 */
	CharSequence[] mTabTitles;
	String[] mTabIcons;

	private SlidingTabLayout mTabs;

	/**
	 * Must not exceed the length of the title and icon arrays or the cases in getItem, otherwise
	 * getPageTitle would index past the end.
	 */
	int mNumOfTabs = 2;

	/**
	 * These fields hold the same instances the pager returns, so updateLists can reach the visible
	 * pages directly.
	 */
	JobActiveFragment 	mActiveFragment;
	JobClosedFragment   mClosedFragment;

	@Override
	public void onBackstackPause() {
		((CyriDorBase)getActivity()).hideTabsLayout(true);
	}

	@Override
	public void onBackstackResume() {
		((CyriDorBase)getActivity()).showTabsLayout(true);
	}

	public static MyBookingsFragment newInstance() {
		MyBookingsFragment fragment = new MyBookingsFragment();
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity is used in onCreate, so this fragment must already be attached when it is
		// created.
		mApp = (CyriDorAppBase)this.getActivity().getApplication();

		mTabTitles = new String[] { getActivity().getResources().getString(R.string.bookings_active_jobs),
										 getActivity().getResources().getString(R.string.bookings_closed_jobs)};
		mTabIcons = new String[] { getActivity().getResources().getString(R.string.icon_check_circle),
										 getActivity().getResources().getString(R.string.icon_finished)};
		
		mActiveFragment = JobActiveFragment.newInstance();
		mClosedFragment = JobClosedFragment.newInstance();

		// Paired with the unsubscribe call in onDestroy.
		mApp.getBookerManager().getMyJobsTracker().subscribe(this);
		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_my_bookings, null);
		// Uses the child fragment manager so the pages belong to this fragment.
		mMyBookingsPagerAdapter = new BookingsPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

		mViewPager.setAdapter(mMyBookingsPagerAdapter);
		// The tab strip is looked up in the activity's layout, not in rootView, so the activity
		// must provide it.
		mTabs = (SlidingTabLayout)getActivity().findViewById(R.id.toolbar_tabs);
		mTabs.setDistributeEvenly(true);
		mTabs.setBackgroundColor(CyriDorBrandingSettings.getBackgroundColor());
		mTabs.setCustomTabView(R.layout.view_tab, R.id.view_tab_title);
		mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return CyriDorBrandingSettings.getTextTitleColor();
			}
		});
		mTabs.setViewPager(mViewPager);

		// Starts as loading. onJobsEvent moves it to done.
		setState(MyBookingsFragment.INT_STATE_LOADING);

		return rootView;
	}

	public static final int INT_STATE_LOADING = 0;
	public static final int INT_STATE_DONE    = 1;
	public static final int INT_STATE_FAILED  = 2;

	/**
	 * These values match the getItem cases: 0 for active and 1 for closed.
	 */
	public static final int INT_PAGE_ACTIVE = 0;
	public static final int INT_PAGE_CLOSED = 1;

	int mCurrentState;
	
	@Override
	public void onResume()
	{
		// In this class the lists are rebuilt only when the tracker later calls onJobsEvent with
		// code 1.
		mApp.getBookerManager().getMyJobsTracker().refresh();
		mApp.getBookerManager().getMyJobsTracker().getClosedJobs();
		((CyriDorBase)getActivity()).showTabsLayout(false);
		super.onResume();
	}
	
	public void setState(int state)
	{
		mCurrentState = state;
	}

	public void refresh()
	{
		updateLists();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		((CyriDorBase)getActivity()).showTabsLayout(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		((CyriDorBase)getActivity()).hideTabsLayout(false);
	}

	public class BookingsPagerAdapter extends FragmentPagerAdapter
	{
		public BookingsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTabTitles[position];
		}

		@Override
		public String getIconString(int position) {
			return mTabIcons[position];
		}

		@Override
		public int getCount() {
			return mNumOfTabs;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 gets null.
			switch(position) {
				case 0:
					return mActiveFragment;
				case 1:
					return mClosedFragment;
			}
			return null;
		}
			
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the tracker from calling onJobsEvent on this fragment after it is destroyed.
		mApp.getBookerManager().getMyJobsTracker().unsubscribe(this);
		super.onDestroy();
	}



	public void updateLists()
	{
		// Either page returns early if its view has not been created yet.
		mActiveFragment.updateList();
		mClosedFragment.updateList();
	}

	@Override
	public void onJobsEvent(int event, long jobId) {

		switch(event)
		{
		// Other event codes are ignored.
		case 1:
			this.setState(MyBookingsFragment.INT_STATE_DONE);
			this.refresh();
			break;
		}
	}

}
