/*
 * Request and response shapes for consuming an e-ticket. The request carries the order, user,
 * company, client, vehicle and job ids, the code and the fare. The response returns a result code,
 * message, amount and currency, and can hold the request.
 */
package com.cyridor.common.data.payment.eticket;

public class ETicketApi {

    public static class ETicketConsumeRequest {
        public long order_id;
        public long user_id;
        public int company_id;
        public FareInfo fare_info = new FareInfo();
        public long client_id;
        public int vehicle_id;
        public long job_id;
        public String request_id;
        public String eticket_code;

        public static class FareInfo {
            public long total_amount;
            public String currency;
        }
    }

    public static class ETicketConsumeResponse {
        /**
         * Starts as no_result and the message as empty until a result is set.
         */
        public ResultCode result = ResultCode.no_result;
        public String msg = "";
        public long amount;
        public String currency;
        public ETicketConsumeRequest request;
    }

    public enum ResultCode {no_result, ok, malformed_code, no_match, already_used, currency_mismatch, account_mismatch, invalid_currency, batch_closed, batch_inactive, too_early, expired, internal_error, batch_overlap, batch_range_error}
}
