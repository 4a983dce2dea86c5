/*
 * Verification result for an e-ticket, with a result code starting at no_result.
 */
package com.cyridor.common.data.payment.instruction.verify;

import com.cyridor.common.data.payment.eticket.ETicketApi.ResultCode;

public class ETicketVerification extends PayDataVerification {
    public ResultCode result = ResultCode.no_result;
}
