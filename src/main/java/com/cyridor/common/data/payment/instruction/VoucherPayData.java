package com.cyridor.common.data.payment.instruction;

/**
 * Data of a voucher payment instruction: the voucher to consume.
 */
public class VoucherPayData {
    /**
     * Id of the voucher this payment instruction consumes.
     */
    public long voucher_id;
}
