/*
 * Computes a voucher's discount from a fixed part and a per-thousand rate.
 */
package com.cyridor.common.data.payment.voucher;

public class VoucherValue {
    public long fixed_amount; // fixed amount
    public long discount_rate; //rate in per thousand
    public long max_amount;
    public String currency;

    /**
     * Fixed amount plus rate times amount divided by 1000, capped by max_amount when that is
     * positive, and never above amount. For amount 2000, fixed 100, rate 50 and max 150: 100 + 100
     * = 200, capped to 150.
     */
    static public long getAmount(long amount, VoucherValue value) {
        long calced = value.fixed_amount + ((value.discount_rate * amount) / 1000);
        if (value.max_amount > 0)
            calced = Math.min(calced, value.max_amount);
        return Math.min(amount, calced);
    }
}
