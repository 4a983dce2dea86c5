package com.cyridor.common.data.payment.voucher;

import java.util.ArrayList;

/**
 * Limits where a voucher may be used; null providers means no limit on providers.
 */
public class VoucherFilter {
    /**
     * Boxed Integers, so compare entries with equals, not with ==.
     */
    public ArrayList<Integer> providers;
}
