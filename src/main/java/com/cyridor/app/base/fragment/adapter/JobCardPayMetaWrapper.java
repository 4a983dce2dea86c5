/*
 * Pairs a card payment record with the adapter that made it and orders pairs by closing timestamp,
 * larger first, so sorting a list puts the most recently closed record at the front.
 */
package com.cyridor.app.base.fragment.adapter;

import com.cyridor.common.cardpay.JobCardPayMeta;

public class JobCardPayMetaWrapper implements Comparable<JobCardPayMetaWrapper> {

    final FailedPaymentsListRecyclerAdapter adapter;
    public JobCardPayMeta mJobCardPayMeta;

    public JobCardPayMetaWrapper(FailedPaymentsListRecyclerAdapter adapter, JobCardPayMeta jobCardPayMeta) {
        this.adapter=adapter;
        mJobCardPayMeta = jobCardPayMeta;
    }

    // Newest closed first
    @Override
    public int compareTo(JobCardPayMetaWrapper other) {
        // Explicit comparisons give the sign with no subtraction that could overflow; this at 200
        // against other at 300 returns 1, placing this after.
        if (this.mJobCardPayMeta.ts_closed < other.mJobCardPayMeta.ts_closed)
            return 1;
        else if (this.mJobCardPayMeta.ts_closed > other.mJobCardPayMeta.ts_closed)
            return -1;
        else
            return 0;
    }

}
