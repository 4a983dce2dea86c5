/*
 * Describes a voucher: its ids, code, labels, validity window, value and optional meta with a
 * filter and providers.
 */
package com.cyridor.common.data.payment.voucher;

import java.util.HashMap;

public class Voucher {
    public long id;
    public String code;
    public int company_id;
    public long client_id;
    public int issued_ts;
    public long campaign_id;
    public String label;
    public String message;

    public TimeWindow valid_window = new TimeWindow();

    public VoucherValue value;
    public Meta meta = null;


    public static class TimeWindow {
        public int start = 0;
        public int end = 0;

        /**
         * Start is inclusive and end exclusive, and an end of 0 or less means no end. With start
         * 100 and end 0, ts 500 is inside and ts 99 is not.
         */
        public boolean inWindow(int ts) {
            return start <= ts && (ts < end || end <= 0);
        }
    }

    public static class Meta {
        public VoucherFilter filter;
        public HashMap<Long, String> providers = new HashMap<Long, String>();
    }
}
