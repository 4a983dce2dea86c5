/*
 * Lets the user enter a payment card (number, holder, expiry, CVV and, for some processors, an ID
 * document) and registers it with the payment processor of the provider currently selected in the
 * booking manager. onCreate stores the application object, and onCreateView depends on it: it
 * builds a CardRegisterer bound to that provider and wires up the fields, text watchers and
 * buttons. A camera scan can fill the number and expiry fields, and its result comes back through
 * onActivityResult. Submitting checks the terms toggle and shows a progress dialog. On success the
 * newest card becomes the selected card payment method and the dialog closes; on failure submit is
 * re-enabled and an error toast is shown.
 */
package com.cyridor.app.base.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingDialogFragment;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.app.payment.gateway.util.CardRegisterer;
import com.cyridor.app.payment.util.CardDateFormatWatcher;
import com.cyridor.app.payment.util.CardNumberFormatWatcher;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.List;
import java.util.Locale;

public class PaymentRegisterCardDialogFragment extends BookingDialogFragment {

	/**
	 * Request code passed to startActivityForResult in scanCard and matched in onActivityResult;
	 * results arriving with any other code are ignored.
	 */
	private final static int REQUEST_CODE_SCAN_CARD = 1;

	CyriDorAppBase app;

	/**
	 * Bundles the input views so they can be handed to CardRegisterer as one unit; the ID spinner
	 * and ID text entries are filled in only when the processor requires identification.
	 */
	private CardRegisterer.CardEditFields mCardEditFields = new CardRegisterer.CardEditFields();

	private Button closeButton, scanCardButton;

	private ToggleButton mTermsCheckBox;
	private TextView mTermsTextView;

	/**
	 * The arguments bundle is empty; the dialog takes the provider from the application's booking
	 * manager when its view is created.
	 */
	public static PaymentRegisterCardDialogFragment newInstance() {
		PaymentRegisterCardDialogFragment fragment = new PaymentRegisterCardDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private CardRegisterer mCardRegisterer;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The registerer is bound to the provider selected at the moment the view is created, so a
		// provider chosen later does not change an already built dialog.
		ProviderManager$ProviderListItem selected = app.getBookingManager().getProviderListItem();
		mCardRegisterer = new CardRegisterer(
				selected.mCardPayProcessor,
				selected.mProvider.mDispatchId,
				selected.mProvider.mIdx,
				app.getPaymentManager(),
				getActivity()
		);

		View view = inflater.inflate(R.layout.dialog_booking_payment_register_card, container, false);
		closeButton = (Button) view.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		scanCardButton = (Button) view.findViewById(R.id.scanCardButton);
		scanCardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scanCard();
			}
		});

		// The scan button is hidden below API level 16, so scanCard cannot be triggered there.
		if (Build.VERSION.SDK_INT < 16) {
			scanCardButton.setVisibility(View.GONE);
		}
		mCardEditFields.mCardNumberEditText = (EditText) view.findViewById(R.id.cardnumberEditText);
		mCardEditFields.mCardHolderEditText = (EditText) view.findViewById(R.id.cardholderEditText);
		mCardEditFields.mCardExpDateEditText = (EditText) view.findViewById(R.id.expdateEditText);
		mCardEditFields.mCardCVVEditText = (EditText) view.findViewById(R.id.cvvEditText);

		LinearLayout idCardLinearLayout = (LinearLayout) view.findViewById(R.id.idCardLinearLayout);
		// The ID type spinner and ID number field are wired into mCardEditFields only in this
		// branch; otherwise the whole row is hidden and those entries stay unset.
		if (app.getPaymentManager().requiresIdentification(selected.mCardPayProcessor)) {
			Spinner idCardTypeSpinner = (Spinner) view.findViewById(R.id.idCardTypeSpinner);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.id_cards_array, R.layout.spinner_item_id_card);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_id_card);
			idCardTypeSpinner.setAdapter(adapter);
			mCardEditFields.mCardIdTypeSpinner = idCardTypeSpinner;

			mCardEditFields.mCardIdEditText = (EditText) view.findViewById(R.id.idCardEditText);

			idCardLinearLayout.setVisibility(View.VISIBLE);

		} else {
			idCardLinearLayout.setVisibility(View.GONE);
		}

		mCardEditFields.mCardNumberEditText.addTextChangedListener(new CardNumberFormatWatcher());
		mCardEditFields.mCardExpDateEditText.addTextChangedListener(new CardDateFormatWatcher());

		mTermsCheckBox = (ToggleButton) view.findViewById(R.id.paymentTermsCheckBox);
		mTermsTextView = (TextView) view.findViewById(R.id.paymentLicenseTextView);

		mTermsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String cyridorUrl = getResources().getString(R.string.cyridor_url);
				String licensePath = getResources().getString(R.string.passenger_license_path);
				String locale = Locale.getDefault().getLanguage();
				// The license link is the base URL plus the path plus the device language, e.g.
				// language "fr" gives base + path + "?lang=fr".
				String linkToLicenseDocument = cyridorUrl + licensePath + "?lang=" + locale;

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(linkToLicenseDocument));
				startActivity(browserIntent);
			}
		});

		mCancelButton = (Button) view.findViewById(R.id.cancelButton);
		mSubmitButton = (Button) view.findViewById(R.id.submitButton);

		mCancelButton.setOnClickListener(onCardAddCancelClickListener);
		mSubmitButton.setOnClickListener(onCardAddSubmitClickListener);
		refresh();
		return view;
	}

	public void refresh() {

	}
	

	final void scanCard() {
		// Starts the card scanning activity and asks it to capture the expiry date as well as the
		// number.
		Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
		// require expiry
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		// launch card scan activity according to request_code
		startActivityForResult(scanIntent, REQUEST_CODE_SCAN_CARD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The fields are changed only when the request code matches and the returned intent
		// carries a scan result, so a scan that returns no data leaves them as they are. The
		// holder and CVV are never filled from the scan.
		if ((requestCode == REQUEST_CODE_SCAN_CARD) && (data != null) && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard creditCard = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			mCardEditFields.mCardNumberEditText.setText(creditCard.cardNumber);
			// Expiry is written as a two-digit month and a two-digit year, e.g. month 3 and year
			// 2027 give "03/27".
			mCardEditFields.mCardExpDateEditText.setText(String.format("%02d", creditCard.expiryMonth) + "/"
					+ String.format("%02d", creditCard.expiryYear % 100));
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView and the success callback both read app, so it is set here before the view
		// is created.
		app = ((CyriDorAppBase) getActivity().getApplication());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener onCardAddCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public View.OnClickListener onCardAddSubmitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doRegisterCard();
		}
	};

	private Button mCancelButton;

	Button mSubmitButton;

	/**
	 * Does nothing beyond showing an error unless the terms toggle is checked. Otherwise it shows
	 * an indeterminate progress dialog and disables submit, and CardRegisterer reports the outcome
	 * through the callback.
	 */
	public void doRegisterCard() {
		if (!mTermsCheckBox.isChecked()) {
			showError(R.string.must_agree_to_the_license_agreement);
		} else {
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(
					R.string.Submitting_ppp), true);

			// Disabling submit keeps a second registration from starting while one is pending;
			// only the failure path enables it again.
			mSubmitButton.setEnabled(false);

			mCardRegisterer.doRegisterCard(mCardEditFields, new PaymentManager.PaymentCallback() {
				@Override
				public void onSuccess() {
					// Closing the progress dialog is posted with runOnUiThread, so it runs on the
					// UI thread whichever thread delivers the callback.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.hide();
								dialog.cancel();
							}
						}
					});

					ProviderManager$ProviderListItem selected = app.getBookingManager().getProviderListItem();
					List<ClientCard> cardsForCompany = app.getPaymentManager().getCardsForCompany(selected.mProvider.mDispatchId, selected.mCardPayProcessor);
					// The newest card is taken to be the last one in the list for this dispatch id
					// and processor; with an empty list the CARD method is set with a null card.
					ClientCard newestCard = cardsForCompany.size() > 0 ? cardsForCompany.get(cardsForCompany.size() - 1) : null;
					app.getPaymentMethodManager().getPaymentMethodSelectionHelper().setPaymentMethod(PaymentMethodManager.PaymentMethod.CARD, newestCard);

					dismiss();
				}

				@Override
				public void onFailure() {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.hide();
								dialog.cancel();
							}
							mSubmitButton.setEnabled(true);
							showError(R.string.Failed);
						}
					});
				}
			});
		}
	}

	private Toast errorToast;

	/**
	 * One Toast is reused, so a new error replaces the text of the current toast instead of
	 * stacking a second one.
	 */
	public void showError(int errorResId) {
		if (errorToast == null) {
			errorToast = Toast.makeText(getActivity(), errorResId, Toast.LENGTH_SHORT);
		} else {
			errorToast.setText(errorResId);
		}
		errorToast.show();
	}

}
