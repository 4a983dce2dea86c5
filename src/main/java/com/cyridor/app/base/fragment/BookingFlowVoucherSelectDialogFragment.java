/*
 * Shows a dialog in which the user picks at most one voucher for the current booking and records
 * that choice in the app's BookingManager. When the view is created, it reads a company id and
 * provider index from its arguments, sets up an animated RecyclerView and starts a server load. On
 * success, the vouchers for that company and provider are listed, with the BookingManager's
 * current voucher marked selected. The promo code button opens a redeem dialog that reports back
 * through onSuccess(Voucher), which adds the redeemed voucher to the list. OK writes the selection
 * back, while Close leaves it unchanged.
 */
package com.cyridor.app.base.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.cyridor.app.adapter.VoucherRecyclerAdapter;
import com.cyridor.app.adapter.VoucherRecyclerAdapter.SelectableRegularVoucherListItem;
import com.cyridor.app.adapter.WrappingLinearLayoutManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingDialogFragment;
import com.cyridor.app.base.dialog.BookingFlowVoucherRedeemDialogFragment;
import com.cyridor.app.base.dialog.BookingFlowVoucherRedeemDialogFragment.VoucherRedeemSuccessListener;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.VoucherManager;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.services.VoucherService.VoucherGetCallback;
import com.cyridor.taxisaintjean.app.R;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FlipInTopXAnimator;

public class BookingFlowVoucherSelectDialogFragment extends BookingDialogFragment
		implements VoucherRedeemSuccessListener {

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String KEY_COMPANY_ID = "cid";
	private static final String KEY_PROVIDER_IDX = "pidx";

	CyriDorAppBase mApp;
	Handler mHandler;
	RecyclerView mVouchersRecyclerView;
	private VoucherManager mVoucherManager;
	private Button mCloseButton;
	private Button mOkButton;
	private Button mAddPromoCodeButton;

	private int mCompanyId;
	private int mProviderIdx;
	private ProgressDialog progressDialog = null;
	private LinearLayoutManager mLinearLayoutManager;
	VoucherRecyclerAdapter mVoucherListRecyclerAdapter;

	/**
	 * Stores both values in the arguments bundle rather than in fields, so they are still there
	 * when the fragment is recreated from its arguments.
	 */
	public static BookingFlowVoucherSelectDialogFragment newInstance(
			int companyId, int providerIdx) {

		BookingFlowVoucherSelectDialogFragment f = new BookingFlowVoucherSelectDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_COMPANY_ID, companyId);
		args.putInt(KEY_PROVIDER_IDX, providerIdx);
		f.setArguments(args);

		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_booking_vouchers, container,
				false);

		// mApp and mVoucherManager must be set before loadVouchersFromServer runs below, because
		// its callbacks end in displayVouchers, which reads both.
		mApp = (CyriDorAppBase) getActivity().getApplication();
		mVoucherManager = mApp.getClientSessionManager().getVoucherManager();
		// A no-argument Handler binds to the looper of the thread running onCreateView, so the
		// runnables posted from the voucher callbacks and onSuccess run on that thread.
		mHandler = new Handler();

		Bundle args = getArguments();
		// If the fragment was built without newInstance, getArguments returns null and this line
		// throws.
		mCompanyId = args.getInt(KEY_COMPANY_ID);
		mProviderIdx = args.getInt(KEY_PROVIDER_IDX);

		mVouchersRecyclerView = (RecyclerView) v
				.findViewById(R.id.dialog_booking_vouchers_recycler_view_vouchers);
		// The layout manager is kept in a field because onSuccess asks it for the first completely
		// visible position.
		mLinearLayoutManager = new WrappingLinearLayoutManager(
				mApp.getApplicationContext());
		mVouchersRecyclerView.setLayoutManager(mLinearLayoutManager);
		mVouchersRecyclerView
				.setItemAnimator(new FlipInTopXAnimator(
						new AccelerateDecelerateInterpolator()));
		// Durations are in milliseconds: adds and removes take 300, moves and changes take 200.
		mVouchersRecyclerView.getItemAnimator().setAddDuration(300);
		mVouchersRecyclerView.getItemAnimator().setRemoveDuration(300);
		mVouchersRecyclerView.getItemAnimator().setMoveDuration(200);
		mVouchersRecyclerView.getItemAnimator().setChangeDuration(200);

		// This creates mVoucherListRecyclerAdapter, so the OK listener below never sees a null
		// adapter.
		loadVouchersFromServer();

		mAddPromoCodeButton = (Button) v
				.findViewById(R.id.dialog_booking_vouchers_button_add_promo_code);
		mAddPromoCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this fragment as the VoucherRedeemSuccessListener, so a redeemed code
				// arrives in onSuccess(Voucher).
				BookingFlowVoucherRedeemDialogFragment.newInstance(
						BookingFlowVoucherSelectDialogFragment.this).show(
						getActivity().getSupportFragmentManager(),
						"PromoCodeDialog");
			}
		});

		mCloseButton = (Button) v
				.findViewById(R.id.dialog_booking_vouchers_button_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mOkButton = (Button) v
				.findViewById(R.id.dialog_booking_vouchers_button_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Voucher> selectedVouchers = mVoucherListRecyclerAdapter
						.getSelectedVouchers();
				// Set the selected voucher in BookingManager
				BookingManager bookingManager = mApp.getBookingManager();
				// Multi-select is off, so only the first selected voucher is used; an empty
				// selection clears any voucher chosen earlier.
				if (selectedVouchers.size() > 0) {
					// user has selected a voucher to use
					bookingManager.setSelectedVoucher(selectedVouchers.get(0));
				} else {
					// user has selected no voucher to use
					bookingManager.setSelectedVoucher(null);
				}
				dismiss();
			}
		});

		return v;
	}

	/**
	 * Each call replaces the adapter, dropping any items and selection shown before, and shows a
	 * progress dialog that stays up until the request ends or the view is destroyed.
	 */
	private void loadVouchersFromServer() {
		mVoucherListRecyclerAdapter = new VoucherRecyclerAdapter(getActivity());
		mVoucherListRecyclerAdapter.setMultiSelect(false);
		mVoucherListRecyclerAdapter.setShowCompany(false);
		mVouchersRecyclerView.setAdapter(mVoucherListRecyclerAdapter);
		showLoadVouchersDialog();
		mApp.getClientSessionManager().getVoucherManager()
				.loadVouchersFromServer(new VoucherGetCallback() {
					@Override
					public void onSuccess() {
						// The callback may run off the main thread, so dialog and list updates are
						// posted to mHandler. A reply that arrives after the dialog was detached
						// has no screen to update.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								hideLoadVouchersDialog();
								displayVouchers();
							}
						});
					}

					@Override
					public void onFailure(final int statusCode) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								hideLoadVouchersDialog();
								showFailedLoadVouchersDialog();
							}
						});
					}
				});
	}

	/**
	 * Runs only after a successful load, reading the vouchers the manager has cached for
	 * mCompanyId and mProviderIdx and restoring the booking's current voucher as the selection.
	 */
	final void displayVouchers() {
		List<Voucher> vouchers = mVoucherManager.getVouchersForCompany(
				mCompanyId, mProviderIdx);

		mVoucherListRecyclerAdapter.setSelectableVouchers(vouchers);
		BookingManager bookingManager = mApp.getBookingManager();
		Voucher currentSelectedVoucher = bookingManager.getSelectedVoucher();
		mVoucherListRecyclerAdapter.setSelected(currentSelectedVoucher, true);
		// One full refresh redraws the list after both the new items and the restored selection
		// are set.
		mVoucherListRecyclerAdapter.notifyDataSetChanged();
	}

	private void showLoadVouchersDialog() {
		// The null check keeps a second call from stacking another dialog over the first. The
		// dialog is indeterminate and not cancelable, so only hideLoadVouchersDialog removes it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, mApp
					.getString(R.string._alert_progress_load_promotions), true,
					false);
		}
	}

	final void hideLoadVouchersDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next load show a fresh dialog and makes repeated hide
			// calls do nothing.
			progressDialog = null;
		}
	}

	/**
	 * A recreated dialog loads again, so the progress dialog of this view goes with it.
	 */
	@Override
	public void onDestroyView() {
		hideLoadVouchersDialog();
		super.onDestroyView();
	}

	final void showFailedLoadVouchersDialog() {
		// Callers reach this only after checking that getActivity() is non-null. The OK button has
		// no listener and just closes the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string._alert_load_promotions_failed);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.OK, null);
		builder.show();
	}

	/**
	 * Kept as one field so each redeem posts the same runnable.
	 */
	private Runnable mSmoothScrollRunnable = new Runnable() {
		@Override
		public void run() {
			mVouchersRecyclerView.smoothScrollToPosition(0);
		}
	};

	@Override
	public void onSuccess(Voucher voucher) {
		// Measured before the item is added, since adding shifts positions. On an empty list,
		// LinearLayoutManager returns NO_POSITION (-1), so wasAtTop is false and the delayed
		// smooth scroll runs after 50 ms.
		boolean wasAtTop = mLinearLayoutManager
				.findFirstCompletelyVisibleItemPosition() == 0;
		mVoucherListRecyclerAdapter
				.addListItem(new SelectableRegularVoucherListItem(voucher, true));
		if (wasAtTop) {
			mVouchersRecyclerView.scrollToPosition(0);
		} else {
			mHandler.postDelayed(mSmoothScrollRunnable, 50);
		}
	}

}
