/*
 * A booking card of type PAYMENT that is always listed and listens to both booking manager events
 * and payment method manager updates. Clicking opens the payment dialog when a provider list item
 * is set. If there is neither a provider item nor a selected vehicle, it shows an alert asking the
 * user to pick a company. subscribe and unsubscribe work as a pair: the first adds this card to
 * the payment method manager's listeners and the second removes it.
 */
package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodUpdate;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowFragmentNew$BookingCardPayment extends
		BookingFlowFragmentNew$BookingCard implements PaymentMethodManager.PaymentMethodListener {
	final BookingFlowFragmentNew bookingFlowFragment;

	public BookingFlowFragmentNew$BookingCardPayment(
			BookingFlowFragmentNew fragment) {
		super(fragment);
		this.bookingFlowFragment = fragment;

		this.type = BookingCardType.PAYMENT;
	}

	@Override
	public void onCardClick() {
		if (this.bookingFlowFragment.mApp.getBookingManager()
				.getProviderListItem() != null) {
			UpdatedBookingFlowPaymentDialogFragment paymentDialog = UpdatedBookingFlowPaymentDialogFragment
					.newInstance();
			paymentDialog.show(this.bookingFlowFragment.getActivity()
					.getSupportFragmentManager(), "dialog");
		} else {
			// When a vehicle is selected but no provider item is set, the click does nothing,
			// which matches isClickable returning false in that case.
			if (this.bookingFlowFragment.mApp.getBookingManager()
					.getSelectedVehicle() == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.bookingFlowFragment.getActivity());
				// The alert cannot be cancelled by back or an outside touch, so the OK button is
				// the only way to close it.
				builder.setMessage(
						this.bookingFlowFragment.getString(R.string.Must_select_company))
						.setCancelable(false)
						.setNeutralButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();alert.show();
			}
		}
	}

	@Override
	public void subscribe() {
		super.subscribe();
		this.bookingFlowFragment.mApp.getPaymentMethodManager().addListener(
				this);
	}

	@Override
	public void unsubscribe() {
		super.unsubscribe();
		this.bookingFlowFragment.mApp.getPaymentMethodManager()
				.removeListeners(this);
	}

	@Override
	public boolean shouldShow() {
		return true;
	}

	@Override
	public boolean areConditionsMet() {
		// Met when a payment method has been selected or when the card offers no payment options.
		// For example, a selected vehicle with no provider item passes even though no payment
		// method was chosen.
		return this.bookingFlowFragment
				.mApp
				.getPaymentMethodManager()
				.getPaymentMethodSelectionHelper()
				.getPaymentMethod() != null || !hasPaymentOptions();
	}

	@Override
	public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
		if (event == BookingManager$BookingManagerEvent.PAYMENT_CHANGED
				|| event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED
				|| event == BookingManager$BookingManagerEvent.ETICKET_CHANGED
				|| event == BookingManager$BookingManagerEvent.VOUCHER_CHANGED) {
			this.bookingFlowFragment.mCardRecyclerAdapter
					.notifyCardChanged(this);
		}

	}

	/**
	 * True when no vehicle is selected or a provider list item exists; only a selected vehicle
	 * with no provider item yields false.
	 */
	public boolean hasPaymentOptions() {
		return this.bookingFlowFragment.mApp.getBookingManager()
				.getSelectedVehicle() == null
				|| this.bookingFlowFragment.mApp.getBookingManager()
						.getProviderListItem() != null;
	}

	@Override
	public boolean isClickable() {
		return hasPaymentOptions();
	}

	@Override
	public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate event) {
		// Only selection updates and clears redraw the card; any other payment update falls
		// through the switch with no effect.
		switch (event) {
		case UPDATED_SELECTED_PAYMENT_METHOD:
		case CLEARED_SELECTED_PAYMENT_METHOD:
			this.bookingFlowFragment.mCardRecyclerAdapter
					.notifyCardChanged(this);
			break;
		}

	}

}
