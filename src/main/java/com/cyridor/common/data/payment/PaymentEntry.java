/*
 * Holds one payment component: a type code, a title pair, a reference pair and an amount. merge
 * and copy return new entries rather than changing their inputs, and AmountComparator orders
 * entries by amount.
 */
package com.cyridor.common.data.payment;

import java.util.Comparator;

public class PaymentEntry {
    public int type;
    public Description desc = new Description();
    public Reference ref = new Reference();
    public long amount;

    /**
     * Returns a copy of this entry with e's amount added, keeping this entry's type, description
     * and reference; a null e gives a plain copy. For example, 300 merged with 200 gives a new
     * entry of 500.
     */
    public PaymentEntry merge(PaymentEntry e) {
        PaymentEntry self = copy(this);
        if (e != null) {
            self.amount += e.amount;
        }
        return self;
    }

    /**
     * Copies desc and ref into fresh holders so the result shares none with the source.
     */
    static public PaymentEntry copy(PaymentEntry e) {
        PaymentEntry t = new PaymentEntry();
        t.type = e.type;
        t.desc.title = e.desc.title;
        t.desc.sub_title = e.desc.sub_title;
        t.ref.id = e.ref.id;
        t.ref.data = e.ref.data;
        t.amount = e.amount;
        return t;
    }

    public static class Description {
        public String title;
        public String sub_title;
    }

    public static class Reference {
        public String id;
        public String data;
    }

    /**
     * Compares by the difference of the two amounts, narrowed to int.
     */
    public static class AmountComparator implements Comparator<PaymentEntry> {

        @Override
        public int compare(PaymentEntry paymentEntry, PaymentEntry paymentEntry2) {
            return (int) (paymentEntry.amount - paymentEntry2.amount);
        }
    }
}
