/*
 * Lets the user type a promo code, claim it as a voucher, and see the vouchers already held for
 * the branded company in an animated list. fetchViews connects the list to an adapter that starts
 * empty. init then sets up the buttons and calls loadVouchers, which keeps a blocking progress
 * dialog up while the voucher manager fetches from the server. Every claim and load result arrives
 * through a service callback and is posted to mHandler before any view is touched. The initial
 * load uses the progress dialog, while each claim uses an overlay inside the layout.
 */
package com.cyridor.app.base.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyridor.app.adapter.VoucherRecyclerAdapter;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.VoucherManager;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.services.VoucherService;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FlipInTopXAnimator;

public class VoucherClaimDialog extends CustomAlertDialog {
	/**
	 * All the components with the exception of the progress dialog.
	 */
	private FrameLayout mLoadingLayout;

	EditText mPromoCodeEditText;
	private Button mBackButton;
	private Button mRedeemButton;
	RecyclerView mVoucherRecyclerView;

	/**
	 * Non-null only while the load progress dialog is on screen. The show and hide methods test it
	 * so the dialog is never shown twice.
	 */
	ProgressDialog progressDialog;

	VoucherRecyclerAdapter mVoucherAdapter;
	LinearLayoutManager mLinearLayoutManager;

	/**
	 * Kept in a field so that a later successful claim can cancel a scroll that is still pending,
	 * using removeCallbacks.
	 */
	Runnable mSmoothScrollRunnable = new Runnable() {
		@Override
		public void run() {
			mVoucherRecyclerView.smoothScrollToPosition(0);
		}
	};
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the dialog. Every service callback below posts its work here.
	 */
	Handler mHandler = new Handler();

	public VoucherClaimDialog(CyriDorAppBase app, FragmentActivity activity) {
		super(app, activity, R.layout.alert_dialog_promo_code_redeem);
	}

	@Override
	protected void onDismiss() {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected void fetchViews(View view) {
		mLoadingLayout = (FrameLayout) view.findViewById(R.id.alert_dialog_promo_code_redeem_linear_layout_loading);
		mPromoCodeEditText = (EditText) view.findViewById(R.id.alert_dialog_promo_code_redeem_edit_text_promo_code);
		mBackButton = (Button) view.findViewById(R.id.alert_dialog_promo_code_redeem_button_back);
		mRedeemButton = (Button) view.findViewById(R.id.alert_dialog_promo_code_redeem_button_redeem);
		mVoucherRecyclerView = (RecyclerView) view.findViewById(R.id.alert_dialog_promo_code_redeem_recycler_view_vouchers);
		mVoucherAdapter = new VoucherRecyclerAdapter(getActivity());

		// Durations are in milliseconds: additions and removals take 300, and moves and changes
		// take 200.
		mVoucherRecyclerView.setItemAnimator(new FlipInTopXAnimator(new AccelerateDecelerateInterpolator()));
		mVoucherRecyclerView.getItemAnimator().setAddDuration(300);
		mVoucherRecyclerView.getItemAnimator().setRemoveDuration(300);
		mVoucherRecyclerView.getItemAnimator().setMoveDuration(200);
		mVoucherRecyclerView.getItemAnimator().setChangeDuration(200);
		// Starts with an empty list so the adapter has data before loadVouchers returns.
		mVoucherAdapter.setVouchers(new ArrayList<Voucher>());
		mVoucherAdapter.setShowCompany(false);
		mVoucherRecyclerView.setAdapter(mVoucherAdapter);
		mLinearLayoutManager = new LinearLayoutManager(getContext());
		mVoucherRecyclerView.setLayoutManager(mLinearLayoutManager);
	}

	@Override
	protected void init() {
		// Letters are turned to upper case as they are typed.
		mPromoCodeEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});

		mRedeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String promoCode = mPromoCodeEditText.getText().toString().trim();
				// A blank or whitespace-only code does nothing: the overlay is not shown and no
				// request is sent.
				if (!promoCode.isEmpty()) {
					showLoading();
					final int brandedCompanyId = CyriDorAppSettings.brandedCompanyId;
					mApp.getClientSessionManager().getVoucherManager().claimVoucher(brandedCompanyId, promoCode,
							new VoucherService.VoucherClaimCallback() {
								@Override
								public void onSuccess(final Voucher voucher) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// Drops any smooth scroll still queued from an earlier
											// claim so that two scrolls do not pile up.
											mHandler.removeCallbacks(mSmoothScrollRunnable);
											hideLoading();
											mPromoCodeEditText.setText("");
											// Read before the insert. If item 0 was fully visible,
											// the list jumps to position 0 at once. Otherwise a
											// smooth scroll to 0 is queued for 50 ms later. An
											// empty list reports -1 here, so the first claim takes
											// the delayed path.
											boolean scrollingToTop = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
											mVoucherAdapter.addListItem(new VoucherRecyclerAdapter.RegularVoucherListItem(voucher));
											if (scrollingToTop) {
												mVoucherRecyclerView.scrollToPosition(0);
											} else {
												mHandler.postDelayed(mSmoothScrollRunnable, 50);
											}
										}
									});
								}

								@Override
								public void onFailure(final int errorCode) {
									// Posted to the handler like the other callbacks, so the
									// views and alert are touched on the dialog's thread.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											hideLoading();
											showErrorMessage(errorCode);
										}
									});
								}
							});
				}
			}
		});

		loadVouchers();
	}

	/**
	 * Both outcomes refill the adapter from the manager's vouchers for the branded company and
	 * provider. A failed fetch therefore still lists whatever the manager already holds, and it
	 * also shows an alert.
	 */
	private void loadVouchers() {
		showLoadVouchersDialog();
		final VoucherManager voucherManager = mApp.getClientSessionManager().getVoucherManager();
		voucherManager.loadVouchersFromServer(new VoucherService.VoucherGetCallback() {
			@Override
			public void onSuccess() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoadVouchersDialog();
						mVoucherAdapter.setVouchers(voucherManager.getVouchersForCompany(CyriDorAppSettings.brandedCompanyId, CyriDorAppSettings.brandedProviderIdx));
					}
				});
			}

			@Override
			public void onFailure(final int errorCode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoadVouchersDialog();
						mVoucherAdapter.setVouchers(voucherManager.getVouchersForCompany(CyriDorAppSettings.brandedCompanyId, CyriDorAppSettings.brandedProviderIdx));
						showFailedLoadVouchersDialog();
					}
				});
			}
		});
	}

	// =============================================================================================
	// The UI
	// =============================================================================================
	// Progress dialog to load promo codes
	private void showLoadVouchersDialog() {
		if (progressDialog == null) {
			// Indeterminate and not cancelable, so the user waits until a load callback hides it.
			progressDialog = ProgressDialog.show(getContext(),
					null, mApp.getString(R.string._alert_progress_load_promotions), true,
					false);
		}
	}

	final void hideLoadVouchersDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that the next call to showLoadVouchersDialog creates a fresh dialog.
			progressDialog = null;
		}
	}

	final void showFailedLoadVouchersDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string._alert_load_promotions_failed);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.OK, null);
		builder.show();
	}

	// Error message when claiming a promo code fails
	final void showErrorMessage(int errorCode) {
		String message;
		// Only bits 16 to 27 are kept before matching. For example, 0x10D10042 becomes 0x00D10000
		// and gets the invalid-code text. Any other masked value falls through to the generic
		// message.
		errorCode &= 0x0FFF0000;
		switch (errorCode) {
			case 0x00D10000:
				message = getContext().getString(R.string.invalid_promo_code);
				break;
			default:
				message = getActivity().getString(R.string.Found_no_matching_promotions);
				break;
		}
		// The title shows the masked code, printed in decimal because it is concatenated as an
		// int.
		new AlertDialog.Builder(getContext()).setMessage(message).setTitle(mApp.getString(R.string.promo_code_error) + " (" + errorCode + ")")
				.setPositiveButton(R.string.OK, null).show();
	}

	// Loading overlay shown while a promo code is being claimed.
	final void showLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	final void hideLoading() {
		mLoadingLayout.setVisibility(View.GONE);
	}
}
