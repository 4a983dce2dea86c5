/*
 * Lets the user type a promo code and claims it as a voucher for the branded company through the
 * app's voucher manager. The OK handler trims the code, shows a loading overlay and starts the
 * claim with a callback. That callback hides the overlay and then either passes the voucher to the
 * optional success listener and closes the dialog, or shows an alert built from the error code.
 * The listener lives only in a field, set by the one-argument newInstance or by setListener, and
 * is not stored in the arguments.
 */
package com.cyridor.app.base.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.services.VoucherService;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowVoucherRedeemDialogFragment extends BookingDialogFragment {
    EditText mPromoCodeEditText;

    private Button mCloseButton;
    private Button mOkButton;

    private FrameLayout mLoadingContainer;

    /**
     * May stay null, in which case notifySuccessListener does nothing.
     */
    private VoucherRedeemSuccessListener listener;

    CyriDorAppBase mApp;

    public static BookingFlowVoucherRedeemDialogFragment newInstance(VoucherRedeemSuccessListener successListener) {
        BookingFlowVoucherRedeemDialogFragment dialogFragment = newInstance();
        dialogFragment.setListener(successListener);
        return dialogFragment;
    }

    public static BookingFlowVoucherRedeemDialogFragment newInstance() {
        BookingFlowVoucherRedeemDialogFragment voucherSelectorDialogFragment = new BookingFlowVoucherRedeemDialogFragment();
        return voucherSelectorDialogFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (CyriDorAppBase) getActivity().getApplication();
        View dialog = inflater.inflate(R.layout.dialog_booking_voucher_redeem, null);

        mLoadingContainer = (FrameLayout) dialog.findViewById(R.id.alert_dialog_booking_voucher_redeem_frame_layout_loading);

        mPromoCodeEditText = (EditText) dialog.findViewById(R.id.dialog_booking_voucher_redeem_edit_text_promo_code);
        // Replaces any filters already on the field with one that upper-cases letters as they are
        // typed, so the code is sent in capitals.
        mPromoCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mOkButton = (Button) dialog.findViewById(R.id.dialog_booking_voucher_redeem_ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String promoCode = mPromoCodeEditText.getText().toString().trim();
                // A blank or all-whitespace code starts no request and leaves the dialog open; for
                // example "  " trims to "" and is ignored.
                if(!promoCode.isEmpty()) {
                    int company = CyriDorAppSettings.brandedCompanyId;
                    // The overlay stays visible until one of the two callbacks runs, and each of
                    // them hides it first.
                    showLoading();
                    mApp.getClientSessionManager().getVoucherManager().claimVoucher(company, promoCode, new VoucherService.VoucherClaimCallback() {
                        @Override
                        public void onSuccess(Voucher voucher) {
                            hideLoading();
                            // The listener is told before dismiss, so it receives the voucher
                            // while the dialog is still showing.
                            notifySuccessListener(voucher);
                            dismiss();
                        }
                        @Override
                        public void onFailure(int errorCode) {
                            hideLoading();
                            showErrorMessage(errorCode);
                        }
                    });
                }
            }
        });

        mCloseButton = (Button) dialog.findViewById(R.id.dialog_booking_voucher_redeem_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BookingFlowVoucherRedeemDialogFragment.this.dismiss();
            }
        });


        return dialog;
    }

    public void setListener(VoucherRedeemSuccessListener listener) {
        this.listener = listener;
    }

    public interface VoucherRedeemSuccessListener {
        void onSuccess(Voucher voucher);
    }

    final void notifySuccessListener(Voucher voucher) {
        if (listener != null) {
            listener.onSuccess(voucher);
        }
    }

    /**
     * Uses getActivity(), so nothing is shown if the fragment is no longer attached when the claim fails.
     */
    final void showErrorMessage(int errorCode) {
        if (getActivity() == null) {
            return;
        }
        String errorMessage;

        // Keeps only bits 16 to 27 of the code, so every code in the same group gets the same
        // message. For example, 0xD10023 & 0xfff0000 gives 0xD10000, which selects the
        // invalid-code text; any other result gets the no-matching-promotions text.
        errorCode = errorCode & 0xfff0000;

        switch (errorCode) {
            case 0xD10000:
                errorMessage = this.getActivity().getString(R.string.invalid_promo_code);
                break;
            default:
                errorMessage = this.getActivity().getString(R.string.Found_no_matching_promotions);
                break;
        }

        new AlertDialog.Builder(this.getActivity())
                .setMessage(errorMessage)
                .setTitle(mApp.getString(R.string.promo_code_error) + " (" + errorCode + ")")
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    final void showLoading() {
        // Both overlay methods use the container looked up in onCreateView, so they only work once
        // the view exists.
        mLoadingContainer.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        mLoadingContainer.setVisibility(View.GONE);
    }

}
