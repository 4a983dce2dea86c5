package com.cyridor.common.data.payment.instruction;

/**
 * Data of an eticket payment instruction: the code of the ticket.
 */
public class ETicketPayData {
    /**
     * Identifies the eticket that pays for the job.
     */
    public String code;
}
