/*
 * Shows the passenger's payments in three tabs (pending, receipts, failed) inside a ViewPager tied
 * to the host activity's sliding tab strip, and reacts to payment manager events. onCreate
 * subscribes to the payment manager and builds the child fragments, titles and icon strings;
 * onDestroy unsubscribes. onCreateView wires the pager and tabs, then requests the payment history
 * in the loading state. When the history arrives, all three lists refresh and, on that first load,
 * the pager jumps to the first non-empty tab. Other events open the card payment screen for an id
 * or stop a row's loading indicator, and lifecycle callbacks show or hide the activity's tab
 * layout.
 */
package com.cyridor.app.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.adapter.FragmentPagerAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.fragment.widget.SlidingTabLayout;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.taxisaintjean.app.R;

public class PaymentsFragment extends Fragment implements
		OnBackstackChangeInterface, PaymentManager.PaymentManagerListener {
	/**
	 * Each child fragment is created once in onCreate and returned by the adapter for its
	 * position.
	 */
	WaitingPaymentsFragment mPaymentsFragment;
	FailedPaymentsFragment mFailedFragment;
	ReceiptsFragment mReceiptsFragment;

	private SlidingTabLayout mTabs;

	private PaymentManager mPaymentManager;
	private MyPaymentsPagerAdapter mMyPaymentsPagerAdapter;
	private ViewPager mViewPager;

	/**
	 * Titles and icons are indexed by tab position, in the same order as the INT_PAGE constants: 0
	 * pending, 1 receipts, 2 failed.
	 */
	CharSequence Titles[];
	String icons[];
	/**
	 * The adapter's getCount returns this value, so it has to match the length of Titles and icons
	 * (three).
	 */
	int mNumOfTabs = 3;
	private CyriDorAppBase mApp;

	private TextView mLoadingTextView;

	public static final int INT_STATE_LOADING = 0;
	public static final int INT_STATE_DONE = 1;
	public static final int INT_STATE_FAILED = 2;

	public static final int INT_PAGE_PAYMENTS = 0;
	public static final int INT_PAGE_RECEIPTS = 1;
	public static final int INT_PAGE_FAILED = 2;

	/**
	 * Only updateLists reads this state, comparing it with INT_STATE_LOADING.
	 */
	int mCurrentState;

	public static PaymentsFragment newInstance() {
		PaymentsFragment pf = new PaymentsFragment();
		return pf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = ((CyriDorAppBase) getActivity().getApplication());
		mPaymentManager = mApp.getPaymentManager();
		// Paired with unsubscribe in onDestroy, so events stop arriving once the fragment is
		// destroyed.
		mApp.getPaymentManager().subscribe(this);
		mPaymentsFragment = new WaitingPaymentsFragment();
		mReceiptsFragment = new ReceiptsFragment();
		mFailedFragment = new FailedPaymentsFragment();
		Titles = new String[] {
				getActivity().getResources().getString(
						R.string.offer_reply_pending),
				getActivity().getResources().getString(
						R.string.payment_previous_payments_receipts),
				getActivity().getResources().getString(R.string.Failed) };
		icons = new String[] {
				getActivity().getResources().getString(R.string.icon_clock),
				getActivity().getResources().getString(R.string.icon_receipt),
				getActivity().getResources().getString(R.string.icon_finished) };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_payments, null);
		mMyPaymentsPagerAdapter = new MyPaymentsPagerAdapter(
				PaymentsFragment.this, getChildFragmentManager());

		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		mViewPager.setAdapter(mMyPaymentsPagerAdapter);

		// The tab strip is looked up in the host activity rather than in the inflated view, so the
		// activity's layout has to contain toolbar_tabs.
		mTabs = (SlidingTabLayout) getActivity().findViewById(
				R.id.toolbar_tabs);
		mTabs.setDistributeEvenly(true);

		mTabs.setBackgroundColor(CyriDorBrandingSettings
				.getBackgroundColor());

		mTabs.setCustomTabView(R.layout.view_tab, R.id.view_tab_title);
		mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return CyriDorBrandingSettings.getTextTitleColor();
			}

		});
		mTabs.setViewPager(mViewPager);

		updatePaymentHistory();


		return v;
	}

	public void updatePaymentHistory() {
		// Setting the loading state before the request is what lets the resulting history event
		// pick a starting tab in updateLists.
		setState(INT_STATE_LOADING);
		mPaymentManager.getPaymentHistory(mApp.getClientSessionManager().mProfile.mId);

	}

	public void setState(int iState) {
		this.mCurrentState = iState;
	}

	/**
	 * The back-stack hooks pass true to the activity's tab show and hide methods, while the
	 * lifecycle callbacks below pass false.
	 */
	public void onBackstackPause() {
		((CyriDorBase) getActivity()).hideTabsLayout(true);;
	}

	public void onBackstackResume() {
		((CyriDorBase) getActivity()).showTabsLayout(true);
	}

	@Override
	public void onStart() {
		((CyriDorBase) getActivity()).showTabsLayout(false);
		super.onStart();

	}

	@Override
	public void onStop() {
		((CyriDorBase) getActivity()).hideTabsLayout(false);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		((CyriDorBase) getActivity()).showTabsLayout(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((CyriDorBase) getActivity()).hideTabsLayout(false);
	}

	@Override
	public void onDestroy() {
		mApp.getPaymentManager().unsubscribe(this);
		super.onDestroy();
	}

	public void updateLists() {
		this.mPaymentsFragment.updateList();
		this.mReceiptsFragment.updateList();
		this.mFailedFragment.updateList();

		// The tab is chosen only while loading. For example, with no pending payments but some
		// receipts, the pager moves to the receipts tab; if all three lists are empty the page
		// stays where it is.
		if (mCurrentState == INT_STATE_LOADING) {
			if (!mPaymentManager.getOpenRequestsMeta().isEmpty()) {
				mViewPager.setCurrentItem(INT_PAGE_PAYMENTS);
			} else if (!mPaymentManager.getReceiptsMeta().isEmpty()) {
				mViewPager.setCurrentItem(INT_PAGE_RECEIPTS);
			} else if (!mPaymentManager.getFailedRequestsMeta().isEmpty()) {
				mViewPager.setCurrentItem(INT_PAGE_FAILED);
			}
		}

	}

	@Override
	public void onPaymentManagerEvent(int eventId, Object object) {

		switch (eventId) {
			case 5:
				// For this event and event 16, object is the Long id. The matching row stops
				// loading before the card payment screen opens, and the screen is started from the
				// application object.
				Intent intent = CardPayActivity.newIntent(getActivity(),
						(Long) object,
						mApp.getClientSessionManager().mProfile.mId,
						true);

					mPaymentsFragment.stopLoading((Long) object, false);

				mApp.startActivity(intent);
				break;
			case 6:
					mPaymentsFragment.stopLoading((Long) object, true);
				break;
			case 14:
				updateLists();
				// The state becomes DONE only after updateLists, so the tab jump inside it still
				// sees LOADING. Later refreshes then keep the tab the user chose.
				setState(INT_STATE_DONE);
				break;
			case 15:
				setState(INT_STATE_FAILED);
				break;
			case 16:
				Intent retryIntent = CardPayActivity.newIntent(getActivity(), (Long) object, mApp.getClientSessionManager().mProfile.mId, false);

					mReceiptsFragment.stopLoading((Long) object, false);
					mApp.startActivity(retryIntent);
				break;
			case 17:
					mReceiptsFragment.stopLoading((Long) object, true);
				break;
			default:
				// Any other event re-requests the history without switching to the loading state,
				// so the refresh that follows leaves the current tab alone.
				mPaymentManager.getPaymentHistory(mApp.getClientSessionManager().mProfile.mId);
				break;
		}
	}

	/**
	 * Serves the parent's child fragments, titles and icon strings by position, reading them from
	 * the parent at call time.
	 */
	public static class MyPaymentsPagerAdapter extends FragmentPagerAdapter {

		private final PaymentsFragment paymentsFragment;

		public MyPaymentsPagerAdapter(PaymentsFragment paymentsFragment,
				FragmentManager fm) {
			super(fm);
			this.paymentsFragment = paymentsFragment;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			// Any position outside 0 to 2 falls through and returns null.
			switch (position) {
			case 0:
				frag = paymentsFragment.mPaymentsFragment;
				break;
			case 1:
				frag = paymentsFragment.mReceiptsFragment;
				break;
			case 2:
				frag = paymentsFragment.mFailedFragment;
			}
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return paymentsFragment.Titles[position];
		}

		@Override
		public String getIconString(int position) {
			return paymentsFragment.icons[position];
		}

		@Override
		public int getCount() {
			return paymentsFragment.mNumOfTabs;
		}
	}

}
