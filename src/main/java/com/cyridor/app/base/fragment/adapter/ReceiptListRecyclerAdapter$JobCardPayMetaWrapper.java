/*
 * Wraps one card-payment record so that receipts sort by most recent request first. compareTo
 * returns 1 when this record's ts_requested is earlier, so a ts_requested of 200 sorts before 100.
 * Equal times return 0 and keep their relative order under the stable Collections.sort.
 */
package com.cyridor.app.base.fragment.adapter;

import com.cyridor.common.cardpay.JobCardPayMeta;

public class ReceiptListRecyclerAdapter$JobCardPayMetaWrapper implements Comparable<ReceiptListRecyclerAdapter$JobCardPayMetaWrapper> {

	public JobCardPayMeta mJobCardPayMeta;

	final ReceiptListRecyclerAdapter mAdapter;

	public ReceiptListRecyclerAdapter$JobCardPayMetaWrapper(ReceiptListRecyclerAdapter adapter, JobCardPayMeta jobCardPayMeta) {
		mAdapter = adapter;
		this.mJobCardPayMeta = jobCardPayMeta;
	}

	@Override
	public int compareTo(ReceiptListRecyclerAdapter$JobCardPayMetaWrapper another) {
		if (mJobCardPayMeta.ts_requested < another.mJobCardPayMeta.ts_requested) {
			return 1;
		} else if (mJobCardPayMeta.ts_requested > another.mJobCardPayMeta.ts_requested) {
			return -1;
		} else {
			return 0;
		}
	}
}
