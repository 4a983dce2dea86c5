/*
 * Shows the receipt of a card payment for the job in the intent extra "job_id".
 * `onActivityCreated` binds the views, reads the extras, asks the payment manager to load the
 * receipt if none is cached, and calls `refresh`. `refresh` fills the views from the cached
 * receipt and does nothing when there is none. Between `onStart` and `onStop` the fragment listens
 * to the manager, and event 13 calls `refresh`, so a receipt loaded later is shown when the event
 * arrives. `onResume` refreshes as well.
 */
package com.cyridor.app.cardpay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

/**
 * Silences lint's warning about locale-less case conversion, which the `toUpperCase` call in
 * `refresh` uses.
 */
@SuppressLint("DefaultLocale")
public class CardPayReceiptFragment extends Fragment implements
		PaymentManagerListener {

	private TextView mSource;
	private TextView mSourceTime;
	private TextView mDestination;
	private TextView mReference;
	private TextView mAmount;
	private TextView mTip;
	private TextView mTotal;
	private TextView mCompany;
	private TextView mToken;
	private TextView mTopInfo;
	private View mReceiptConfirmationView;
	private CyriDorAppBase mApp;
	private View mTimeLayoutContainer;
	private PaymentManager mPaymentManager;
	private Button mDismiss;
	/**
	 * Remains 0 when the intent has no extras or no "job_id" key.
	 */
	long jobId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (CyriDorAppBase) getActivity().getApplication();
		// Taken here so that the manager is set before `onActivityCreated` uses it.
		mPaymentManager = mApp.getPaymentManager();


		return inflater.inflate(R.layout.fragment_payment_receipt, null);
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() != null) {
			try {
				mReceiptConfirmationView = getActivity().findViewById(
						R.id.receiptConfirmationView);
				mTopInfo = (TextView) getActivity().findViewById(
						R.id.topInfoTextView);
				mCompany = (TextView) getActivity().findViewById(
						R.id.companyTextView);
				mSourceTime = (TextView) getActivity().findViewById(
						R.id.sourceTimeTextView);
				mTimeLayoutContainer = getActivity().findViewById(
						R.id.sourceTimeLayoutContainer);
				mSource = (TextView) getActivity().findViewById(
						R.id.sourceTextView);
				mDestination = (TextView) getActivity().findViewById(
						R.id.destinationTextView);
				mReference = (TextView) getActivity().findViewById(
						R.id.referenceTextView);
				mAmount = (TextView) getActivity().findViewById(
						R.id.amountTextView);
				mTip = (TextView) getActivity().findViewById(R.id.tipTextView);
				mTotal = (TextView) getActivity().findViewById(
						R.id.totalAmountTextView);
				mToken = (TextView) getActivity().findViewById(
						R.id.paymentTokenTextView);

				mDismiss = (Button) getActivity()
						.findViewById(R.id.dismissButton);
				mDismiss.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();

					}

				});
				Bundle extras = getActivity().getIntent().getExtras();
				if (extras != null) {
					jobId = extras.getLong("job_id");
					// Defaults to false; otherwise the confirmation view keeps the visibility its
					// layout gives it.
					if (extras.getBoolean("receipt_confirmation", false)) {
						mReceiptConfirmationView.setVisibility(View.VISIBLE);
					}
				}

				// Loads only when nothing is cached for the job; a loaded receipt is displayed
				// later by the event-13 refresh.
				if (mPaymentManager.getReceipt(jobId) == null) {
					mPaymentManager.loadReceipt(jobId);
				}
				// Shows a cached receipt at once; without one, the views keep their layout text.
				refresh();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Events that arrive while stopped are missed, but the `onResume` refresh, which follows
		// `onStart`, picks up any receipt cached by then.
		mApp.getPaymentManager().subscribe(this);

	}

	@Override
	public void onStop() {
		mApp.getPaymentManager().unsubscribe(this);
		super.onStop();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onResume() {

		super.onResume();
		refresh();

	}

	private void refresh() {
		CardPayReceipt receipt = mPaymentManager.getReceipt(jobId);
		if (receipt != null) {

			mCompany.setText(receipt.company_details.name);

			// A positive pickup time shows the time row; zero or a negative value hides it.
			if (hasPickupTime(receipt)) {
				mTimeLayoutContainer.setVisibility(View.VISIBLE);
				mSourceTime
						.setText(TimeFormatter.jobWhenStringDate(receipt.trip_details.pick_up_time) 
								+ " " + TimeFormatter.jobWhenStringTime(receipt.trip_details.pick_up_time));
			} else {
				mTimeLayoutContainer.setVisibility(View.GONE);
			}

			mSource.setText(receipt.trip_details.pick_up);
			mDestination.setText(receipt.trip_details.drop_off);
			mReference.setText(Long.toString(receipt.job_id));
			// Each amount shows the currency text, a space, then the `PriceFormatter` output for
			// that field.
			mAmount.setText(receipt.charge_details.currency + " "
					+ PriceFormatter.formatAmount(receipt.charge_details.base_amount));
			mTip.setText(receipt.charge_details.currency + " "
					+ PriceFormatter.formatAmount(receipt.charge_details.extra_amount));
			mTotal.setText(receipt.charge_details.currency + " "
					+ PriceFormatter.formatAmount(receipt.charge_details.total_amount));
			mToken.setText(receipt.token);

			// Reads the total back from `mTotal`, so it must come after that field is set. The
			// text is: the "Your" string, the upper-cased card brand, the "card" string, the
			// masked card in parentheses, then the charged phrase and the total.
			mTopInfo.setText(getString(R.string.Your)
					+ " "
					+ receipt.charge_details.brand_card.toUpperCase()
					+ " "
					+ getString(R.string.card)
					+ " ("
					+ receipt.charge_details.masked_card
					+ ") "
					+ getString(R.string.has_been_charged_the_total_amount_of)
					+ " " + mTotal.getText().toString());
		}
	}

	/**
	 * True only when `pick_up_time` is greater than 0.
	 */
	private boolean hasPickupTime(CardPayReceipt receipt) {
		return receipt.trip_details.pick_up_time > 0;
	}

	@Override
	public void onPaymentManagerEvent(int event_id, Object data) {
		switch (event_id) {
		// The event data is not checked, so every event 13 re-reads this fragment's cached
		// receipt, whichever job it concerns.
		case 13:
			refresh();
			break;
		}

	}
}
