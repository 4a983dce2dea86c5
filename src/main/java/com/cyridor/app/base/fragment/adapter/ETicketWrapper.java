/*
 * Holds one e-ticket code, passed to VoucherViewHolder.update for each row.
 */
package com.cyridor.app.base.fragment.adapter;

public class ETicketWrapper {
    public String code;

}
