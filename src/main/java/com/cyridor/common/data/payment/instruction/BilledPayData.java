package com.cyridor.common.data.payment.instruction;

/**
 * Data of a billed payment instruction: the account the job is billed to.
 */
public class BilledPayData {
    /**
     * Id of the client account the job is billed to.
     */
    public int account_id;
}
