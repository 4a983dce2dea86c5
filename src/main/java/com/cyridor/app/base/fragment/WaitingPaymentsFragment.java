/*
 * Lists the payment manager's open requests in a RecyclerView, or shows an info text when there
 * are none. onCreateView sets up the list, adapter and app reference, then calls updateList.
 * Callers can later call updateList to reload the rows or stopLoading to end a row's loading state
 * by job id. Both of those rely on onCreateView having run first.
 */
package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.adapter.PaymentListRecyclerAdapter;
import com.cyridor.taxisaintjean.app.R;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class WaitingPaymentsFragment extends Fragment {

	private TextView mInfoTextView;
	private RecyclerView mPaymentsListView;
	private PaymentListRecyclerAdapter mPaymentListAdapter;

	private CyriDorAppBase mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (CyriDorAppBase) getActivity().getApplication();

		View v = inflater.inflate(R.layout.fragment_waiting_payments, null);

		mPaymentsListView = (RecyclerView) v.findViewById(R.id.paymentsListView);
		mPaymentsListView.setAdapter(mPaymentListAdapter);
		mPaymentsListView.setItemAnimator(new FadeInDownAnimator());
		mPaymentsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mPaymentsListView.getItemAnimator().setAddDuration(300);

		// The adapter created here is the one that updateList fills and stopLoading scans.
		mPaymentListAdapter = new PaymentListRecyclerAdapter(getActivity());
		mPaymentsListView.setAdapter(mPaymentListAdapter);
		mInfoTextView = (TextView) v.findViewById(R.id.infoTextView);

		updateList();

		return v;
	}

	/**
	 * Scans the adapter's requests by index. Every row whose job_id matches is stopped, not only
	 * the first.
	 */
	public void stopLoading(long jobId, boolean success) {
		for (int i = 0; i < mPaymentListAdapter.getCardRequests().size(); i++) {
			if (mPaymentListAdapter.getCardRequests().get(i).job_id == jobId) {
				// This returns null for rows that are not laid out on screen
				PaymentListRecyclerAdapter.CardRequestViewHolder vh = (PaymentListRecyclerAdapter.CardRequestViewHolder)mPaymentsListView.findViewHolderForAdapterPosition(i);
				if (vh != null)
					vh.stopLoading(success);
			}
		}
	}

	public void updateList() {
		// mApp is null until onCreateView runs, so an earlier call does nothing.
		if (mApp != null) {
			// A null or empty list hides the RecyclerView and shows the info text instead. The
			// adapter keeps its old rows.
			if (mApp.getPaymentManager().getOpenRequestsMeta() != null && mApp.getPaymentManager().getOpenRequestsMeta().size() > 0) {
				mPaymentListAdapter.setCardRequests(mApp.getPaymentManager().getOpenRequestsMeta());
				mInfoTextView.setVisibility(View.GONE);
				mPaymentsListView.setVisibility(View.VISIBLE);
			} else {
				mInfoTextView.setVisibility(View.VISIBLE);
				mPaymentsListView.setVisibility(View.GONE);
			}
		}
	}

}
