/*
 * Declares the voucher operations: listing vouchers, claiming one and sending a referral. Each
 * takes a JSON response listener plus a typed callback that reports either success or an int
 * failure code. A claim returns the resulting Voucher on success; listing and invites report
 * success with no value.
 */
package com.cyridor.services;

import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.web.JSONResponseListener;

import org.json.JSONObject;

public interface VoucherService {
	public interface VoucherClaimCallback {
		public void onSuccess(Voucher voucherResponseJson);

		public void onFailure(int failure);
	}

	public interface VoucherGetCallback {
		void onSuccess();

		void onFailure(int failure);
	}

	public interface VoucherSendInviteCallback {
		public void onSuccess();

		public void onFailure(int failure);
	}

	public void doGetVouchers(JSONResponseListener jsonResponseListener, VoucherGetCallback callback);

	public void postClaimVoucher(JSONObject body, JSONResponseListener jsonResponseListener, VoucherClaimCallback callback);

	public void postSendReferral(JSONObject body, JSONResponseListener jsonResponseListener, VoucherSendInviteCallback callback);
}
