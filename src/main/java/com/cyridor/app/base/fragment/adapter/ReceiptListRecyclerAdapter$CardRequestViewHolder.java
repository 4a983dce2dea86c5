/*
 * Shows one past card-payment receipt as a list row, with an overlay that reports whether that
 * receipt is being opened. The adapter calls update on each bind to fill in the date, company,
 * fare and job reference and to hide the overlay. A tap calls startLoading, which shows the
 * overlay with an opening message. stopLoading then either hides the overlay or replaces its text
 * with a failure message. Because update hides the overlay, stopLoading does nothing once the row
 * has been bound again.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

public class ReceiptListRecyclerAdapter$CardRequestViewHolder extends RecyclerView.ViewHolder {

	private TextView mReceivedTextView;
	private TextView mCompanyTextView;
	private TextView mFareTextView;
	private TextView mReferenceTextView;

	/**
	 * Overlay laid over the row while its receipt is opening; mOpeningTextView inside it carries
	 * the opening or failure message.
	 */
	private View mOpeningView;
	private TextView mOpeningTextView;

	/**
	 * Left visible to the adapter, which attaches the tap listener to this card.
	 */
	protected CardView mCardView;

	final ReceiptListRecyclerAdapter mAdapter;

	/**
	 * Looks up each child view once, so later binds do no more findViewById calls; the casts rely
	 * on the inflated layout holding these view types under these ids.
	 */
	public ReceiptListRecyclerAdapter$CardRequestViewHolder(ReceiptListRecyclerAdapter adapter, View itemView) {

		super(itemView);

		mAdapter = adapter;

		this.mReceivedTextView = (TextView) itemView.findViewById(R.id.receivedTextView);
		this.mCompanyTextView = (TextView) itemView.findViewById(R.id.companyTextView);
		this.mFareTextView = (TextView) itemView.findViewById(R.id.fareTextView);
		this.mReferenceTextView = (TextView) itemView.findViewById(R.id.referenceTextView);

		this.mOpeningView = itemView.findViewById(R.id.openingView);
		this.mOpeningTextView = (TextView) itemView.findViewById(R.id.openingTextView);

		this.mCardView = (CardView) itemView.findViewById(R.id.view_payment_list_item_cardview);

	}

	/**
	 * Fills the row from the wrapped record: the closing timestamp as date and time joined by a
	 * space, the company name, the total formatted with its currency, and the job id behind a
	 * hash, so job_id 4521 shows as "#4521".
	 */
	public void update(ReceiptListRecyclerAdapter$JobCardPayMetaWrapper jobCardPayMetaWrapper, Context context) {
		mReceivedTextView.setText(TimeFormatter.jobWhenStringDate(jobCardPayMetaWrapper.mJobCardPayMeta.ts_closed) + " " + TimeFormatter.jobWhenStringTime(jobCardPayMetaWrapper.mJobCardPayMeta.ts_closed));
		mCompanyTextView.setText(jobCardPayMetaWrapper.mJobCardPayMeta.company_name);
		mFareTextView.setText(PriceFormatter.formatAmount(jobCardPayMetaWrapper.mJobCardPayMeta.total_amount, jobCardPayMetaWrapper.mJobCardPayMeta.currency));
		mReferenceTextView.setText("#" + Long.toString(jobCardPayMetaWrapper.mJobCardPayMeta.job_id));
		// A recycled holder may still show the overlay of the receipt it held before.
		mOpeningView.setVisibility(View.GONE);
	}

	/**
	 * The overlay stays up until stopLoading succeeds or the next update hides it.
	 */
	public void startLoading() {
		mOpeningTextView.setText(R.string.payment_previous_payments_opening_ppp);
		mOpeningView.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only while the overlay is visible. On failure the overlay stays up and shows the
	 * failure message; on success it is hidden.
	 */
	public void stopLoading(boolean failed) {
		if (mOpeningView.getVisibility() == View.VISIBLE) {
			if (failed) {
				mOpeningTextView.setText(R.string.payment_previous_payments_opening_failed);
			}
			else {
				mOpeningView.setVisibility(View.GONE);
			}
		}
	}

}
