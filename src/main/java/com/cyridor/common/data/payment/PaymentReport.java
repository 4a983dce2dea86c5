/*
 * Holds a report currency and its payment components. getSum adds the amounts of any entry list,
 * returning 0 for null or empty.
 */
package com.cyridor.common.data.payment;

import java.util.ArrayList;

public class PaymentReport {
    public String currency;
    public ArrayList<PaymentEntry> comps = new ArrayList<PaymentEntry>();


    static public long getSum(ArrayList<PaymentEntry> e) {
        long d = 0;
        if (e != null) {
            for (PaymentEntry pe : e) {
                d += pe.amount;
            }
        }
        return d;
    }
}
