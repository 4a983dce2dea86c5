/*
 * Feeds the card-payment receipt list. setCardReceipts wraps and sorts the records into an array,
 * and that array backs the item count, the binding and getCardReceipts. Each bound row gets a tap
 * listener that puts the row into its opening state and asks the application's payment manager to
 * load that job's receipt.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiptListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;

	CyriDorAppBase mApp;

	public ReceiptListRecyclerAdapter(Context context) {
		this.mContext = context;
		// The application context must be a CyriDorAppBase, or this cast throws when the
		// adapter is built.
		mApp = (CyriDorAppBase) mContext.getApplicationContext();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_receipts_list_item, parent, false);
		return new ReceiptListRecyclerAdapter$CardRequestViewHolder(this, view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ReceiptListRecyclerAdapter$CardRequestViewHolder cardHolder = (ReceiptListRecyclerAdapter$CardRequestViewHolder) holder;
		cardHolder.update(mJobCardPayMetas[position], mContext);

		// The listener is set again on every bind and uses the position captured at that bind,
		// both for the holder and for the job id it loads.
		cardHolder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardHolder.startLoading();
				mApp.getPaymentManager().loadReceipt(mJobCardPayMetas[position].mJobCardPayMeta.job_id);
			}
		});

	}

	@Override
	public int getItemCount() {
		return mJobCardPayMetas.length;
	}

	/**
	 * Starts as an empty array, so the count is 0 and nothing is bound before setCardReceipts
	 * runs.
	 */
	ReceiptListRecyclerAdapter$JobCardPayMetaWrapper[] mJobCardPayMetas = new ReceiptListRecyclerAdapter$JobCardPayMetaWrapper[0];

	/**
	 * Returns the record at a position in display order; a position out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public JobCardPayMeta getCardReceipt(int pos) {
		return mJobCardPayMetas[pos].mJobCardPayMeta;
	}

	/**
	 * Replaces the whole list: a null list throws at the loop, and an empty one leaves zero rows.
	 * notifyDataSetChanged rebinds every visible row, and each rebind also hides any opening
	 * overlay.
	 */
	public void setCardReceipts(List<JobCardPayMeta> cardReceipts) {
		List<ReceiptListRecyclerAdapter$JobCardPayMetaWrapper> wrappers = new ArrayList<ReceiptListRecyclerAdapter$JobCardPayMetaWrapper>();

		for (JobCardPayMeta o : cardReceipts) {
			wrappers.add(new ReceiptListRecyclerAdapter$JobCardPayMetaWrapper(this, o));
		}

		Collections.sort(wrappers);
		mJobCardPayMetas = new ReceiptListRecyclerAdapter$JobCardPayMetaWrapper[wrappers.size()];
		// toArray fills the presized array and returns it, since the sizes match.
		mJobCardPayMetas = wrappers.toArray(mJobCardPayMetas);
		notifyDataSetChanged();
	}

	/**
	 * Builds a new list of the records in display order, so changing the returned list does not
	 * change the adapter.
	 */
	public ArrayList<JobCardPayMeta> getCardReceipts() {
		ArrayList<JobCardPayMeta> temp = new ArrayList<JobCardPayMeta>();

		for (int i = 0; i < mJobCardPayMetas.length; i++) {
			temp.add(mJobCardPayMetas[i].mJobCardPayMeta);
		}

		return temp;
	}

}
