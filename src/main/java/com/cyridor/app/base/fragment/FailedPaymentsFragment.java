/*
 * Lists failed payment requests from the app's payment manager in a RecyclerView that reuses the
 * receipts layout. onCreateView builds the list and its adapter and then calls updateList.
 * updateList shows either the list or an information text, depending on whether any failed entries
 * exist.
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
import com.cyridor.app.base.fragment.adapter.FailedPaymentsListRecyclerAdapter;
import com.cyridor.taxisaintjean.app.R;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class FailedPaymentsFragment extends Fragment {
	private RecyclerView mFailedListView;
	private FailedPaymentsListRecyclerAdapter mFailedListAdapter;
	private CyriDorAppBase mApp;
	private TextView mInfoTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (CyriDorAppBase)getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_receipts, null);
		mFailedListView = (RecyclerView) view.findViewById(R.id.receiptsListView);
		mFailedListView.setItemAnimator(new FadeInDownAnimator());
		mFailedListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // New rows fade in over 300 ms.
        mFailedListView.getItemAnimator().setAddDuration(300);
		mFailedListAdapter = new FailedPaymentsListRecyclerAdapter(getActivity());
		mFailedListView.setAdapter(mFailedListAdapter);
		
		mInfoTextView = (TextView) view.findViewById(R.id.infoTextView);
        updateList();
		return view;
	} 
	
	/**
	 * Does nothing until onCreateView has set mApp. The list is shown only when the failed-request
	 * data is non-null and non-empty; otherwise the information text replaces it.
	 */
	public void updateList() {
		if (mApp != null) {
			if (mApp.getPaymentManager().getFailedRequestsMeta() != null
					&& mApp.getPaymentManager().getFailedRequestsMeta().size() > 0) {
				mFailedListAdapter.setCardReceipts(mApp.getPaymentManager().getFailedRequestsMeta());
				mInfoTextView.setVisibility(View.GONE);
				mFailedListView.setVisibility(View.VISIBLE);
			} else {
				mInfoTextView.setVisibility(View.VISIBLE);
				mFailedListView.setVisibility(View.GONE);
			}
		}
	}
}
