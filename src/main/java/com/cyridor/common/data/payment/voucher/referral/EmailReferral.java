package com.cyridor.common.data.payment.voucher.referral;

/**
 * Asks the server to email a referral invite.
 */
public class EmailReferral {
    public String email;
    public String message;
    public int app_id;
    public int company_id;
    /**
     * Language code for the referral invite email.
     */
    public String lang;
}
