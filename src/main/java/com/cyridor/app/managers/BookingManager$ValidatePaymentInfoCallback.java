/*
 * Outcome of a payment check: e-ticket result on success, else an error code.
 */
package com.cyridor.app.managers;

import com.cyridor.common.data.payment.eticket.ETicketApi;

public interface BookingManager$ValidatePaymentInfoCallback {
	public void onSuccess(ETicketApi.ResultCode resultCode);

	public void onFailure(Integer errorCode);
}
