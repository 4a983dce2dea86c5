/*
 * Request to consume a voucher, identifying the voucher, company, user, order, job, client and
 * vehicle, with the fare's total and currency.
 */
package com.cyridor.common.data.payment.voucher.api;

public class VoucherConsumeRequest {
    public long voucher_id;
    public int company_id;
    public long user_id;
    public long order_id;
    public long job_id;
    public long client_id;
    public int vehicle_id;
    public String request_id;

    public FareInfo fare_info = new FareInfo();

    public static class FareInfo {
        public long total_amount;
        public String currency;
    }
}
