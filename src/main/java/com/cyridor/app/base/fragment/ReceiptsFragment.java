/*
 * Shows the payment manager's card receipts in a vertical list, or an info text when there are
 * none. onCreateView builds the list, its adapter and animator, then fills it through updateList,
 * which can be called again to refresh from the application's payment manager. stopLoading finds
 * the rows for a given job and tells their on-screen holders to end their loading state, passing
 * an error flag. Until onCreateView has run, updateList does nothing and stopLoading has no
 * adapter to read.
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
import com.cyridor.app.base.fragment.adapter.ReceiptListRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.ReceiptListRecyclerAdapter$CardRequestViewHolder;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.taxisaintjean.app.R;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class ReceiptsFragment extends Fragment
{
    private CyriDorAppBase mApp;
    private RecyclerView mReceiptsListView;
    private ReceiptListRecyclerAdapter mReceiptListAdapter;
    private TextView mInfoTextView;
    
    public ReceiptsFragment()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The application is kept so updateList can reach its payment manager later; while this
        // field is still null, updateList returns without touching any view.
        mApp = (CyriDorAppBase)(getActivity().getApplication());
        
        View view = inflater.inflate(R.layout.fragment_receipts, null);
        mReceiptsListView = (RecyclerView)view.findViewById(R.id.receiptsListView);
        mReceiptsListView.setAdapter(mReceiptListAdapter);
        mReceiptsListView.setItemAnimator(new FadeInDownAnimator());
        mReceiptsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows added to the adapter fade in from above over 300 milliseconds.
        mReceiptsListView.getItemAnimator().setAddDuration(300);
        
        mReceiptListAdapter = new ReceiptListRecyclerAdapter(getActivity());
        mReceiptsListView.setAdapter(mReceiptListAdapter);
        
        mInfoTextView = (TextView)view.findViewById(R.id.infoTextView);
        updateList();
        
        return view;
    }
    
    /**
     * Every receipt is checked rather than stopping at the first match, so each row with the same
     * job id is updated.
     */
    public void stopLoading(long job_id, boolean error)
    {
        for (int i = 0; i < mReceiptListAdapter.getCardReceipts().size(); i++)
        {
            JobCardPayMeta cardRequestResult = (JobCardPayMeta)mReceiptListAdapter.getCardReceipts().get(i);
            if (cardRequestResult.job_id == job_id)
            {
                ReceiptListRecyclerAdapter$CardRequestViewHolder viewHolder = (ReceiptListRecyclerAdapter$CardRequestViewHolder)mReceiptsListView.findViewHolderForAdapterPosition(i);
                // No holder exists for rows that are not currently laid out
                if (viewHolder != null)
                    viewHolder.stopLoading(error);
            }
        }
    }
    
    public void updateList()
    {
        if (mApp != null)
        {
            // A null receipt list and an empty one are handled alike, both showing the info text.
            if (mApp.getPaymentManager().getReceiptsMeta() != null && mApp.getPaymentManager().getReceiptsMeta().size() > 0)
            {
                mReceiptListAdapter.setCardReceipts(mApp.getPaymentManager().getReceiptsMeta());
                mInfoTextView.setVisibility(View.GONE);
                mReceiptsListView.setVisibility(View.VISIBLE);
            }
            else
            {
                // The adapter keeps the receipts it was last given; only the visibility of the two
                // views changes here.
                mInfoTextView.setVisibility(View.VISIBLE);
                mReceiptsListView.setVisibility(View.GONE);
            }
        }
    }
}
