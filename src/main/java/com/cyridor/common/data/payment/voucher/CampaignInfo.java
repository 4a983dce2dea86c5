package com.cyridor.common.data.payment.voucher;

/**
 * A voucher campaign as shown to the client: its code and the message describing it.
 */
public class CampaignInfo {
    /**
     * Identifies the campaign. The message is the text shown for it.
     */
    public String code;
    public String message;
}
