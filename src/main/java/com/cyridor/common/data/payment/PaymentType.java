/*
 * Lists payment types, each with a numeric code. The int constants repeat those codes so they can
 * serve as switch case labels. fromCode looks a code up in a map that the static block fills once
 * all constants exist.
 */
package com.cyridor.common.data.payment;

import java.util.HashMap;

public enum PaymentType {
    not_specified(-1),
    cash(0),
    card_present(5),
    billed(10),
    app_cardpay(20),
    voucher(30),
    eticket(31),
    not_settled(999),

    /**
     * The only constant with meta set true.
     */
    total(10001, true);


    static final public int NOT_SPECIFIED = -1;
    static final public int CASH = 0;
    static final public int CARD_PRESENT = 5;
    static final public int BILLED = 10;
    static final public int APP_CARDPAY = 20;
    static final public int VOUCHER = 30;
    static final public int ETICKET = 31;
    static final public int NOT_SETTLED = 999;


    public final int code;
    public final boolean meta;

    /**
     * Filled in the static block, because an enum constructor cannot reach static fields.
     */
    static HashMap<Integer, PaymentType> typeCodes = new HashMap<Integer, PaymentType>();

    static {
        for (PaymentType p : PaymentType.values()) {
            typeCodes.put(p.code, p);
        }
    }

    PaymentType(int code) {
        this.code = code;
        this.meta = false;
    }

    PaymentType(int code, boolean meta) {
        this.code = code;
        this.meta = meta;
    }

    /**
     * Unknown codes fall back to not_specified; for example, 7 maps to no type, so it returns
     * not_specified.
     */
    static public PaymentType fromCode(int code) {
        PaymentType t = typeCodes.get(code);
        return t == null ? not_specified : t;
    }

}
