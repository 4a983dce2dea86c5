/*
 * Asks for an e-ticket code and sends the trimmed, uppercased text to the booking manager for
 * validation, showing a loading overlay meanwhile. If the result code is ok, the code is stored in
 * the booking manager and the dialog closes. Any other result code is shown as a localized message
 * in an alert. A failure carrying an integer code shows either a logged-in-required alert or a
 * generic error alert.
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
import com.cyridor.app.managers.BookingManager$ValidatePaymentInfoCallback;
import com.cyridor.common.data.payment.eticket.ETicketApi.ResultCode;
import com.cyridor.taxisaintjean.app.R;

public class BookingFlowETicketDialogFragment extends BookingDialogFragment {
	CyriDorAppBase	mApp;
	
	EditText			mCodeEditText;

	private Button		mOkButton;
	private Button		mCloseButton;

	private FrameLayout	mLoadingContainer;

	public BookingFlowETicketDialogFragment() {

	}

	public static BookingFlowETicketDialogFragment newInstance() {
		BookingFlowETicketDialogFragment f = new BookingFlowETicketDialogFragment();
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		
		mApp = (CyriDorAppBase) getActivity().getApplication();

		View view = inflater.inflate(R.layout.dialog_booking_eticket, null);
		
		mLoadingContainer = (FrameLayout)view.findViewById(R.id.alert_dialog_booking_eticket_view_loading);
		
		mCodeEditText = (EditText)view.findViewById(R.id.dialog_booking_eticket_edit_text_eticket_code);
		// setFilters replaces any filters set in the layout. AllCaps uppercases letters as they
		// are typed.
		mCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		
	
		mOkButton = (Button) view.findViewById(R.id.dialog_booking_eticket_button_confirm);
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final String s = mCodeEditText.getText().toString().trim();

				// A blank or whitespace-only entry is ignored silently; no request is sent and no
				// message is shown.
				if ( !s.isEmpty( ) ) {
					
					int brandedCompanyId = CyriDorAppSettings.brandedCompanyId;
					

					// The overlay stays visible until one of the callbacks below hides it.
					showLoading();
					mApp.getBookingManager().validateETicketCode(s,new BookingManager$ValidatePaymentInfoCallback() {
						
						@Override
						public void onSuccess(ResultCode result) {
							
							// hideLoading still runs after dismiss on the success path.
							if ( result.equals(ResultCode.ok) ) {
								
								mApp.getBookingManager().setEticketCode(s);
								dismiss();
							}
							else
							{
								
								showErrorMessage(result);
							}
							
							hideLoading();
							
						}
						
						@Override
						public void onFailure(Integer result) {
							hideLoading();
							// A null failure code only hides the overlay, with no alert.
							if ( result != null){
								showErrorMessage(result);
							}
						}
					});
					
				}
			}
		});

		mCloseButton = (Button) view.findViewById(R.id.dialog_booking_eticket_button_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return view;
	};

	/**
	 * Maps a validation result to a message resource, starting from a generic base message.
	 * batch_closed and batch_inactive share the invalid message, and any unlisted code keeps the
	 * base message.
	 */
	private void showErrorMessage(ResultCode code)
	{
		
		int messageId = R.string.eticket_error_base;
		
		switch ( code ){
			
			case already_used:
				messageId = R.string.e_already_used;
				break;
			case batch_closed:
				messageId = R.string.e_invalid;
				break;
			case batch_inactive:
				messageId = R.string.e_invalid;
				break;
			case expired:
				messageId = R.string.e_expired;
				break;
			case malformed_code:				
				messageId = R.string.e_malformed;
				break;
			case no_match:
				messageId = R.string.e_no_result;
				break;
			case too_early:
				messageId = R.string.e_early;
			default:
				break;
		}

	
		
		// The callback can arrive after the fragment has left its activity. In that case no alert
		// is built.
		if ( getActivity() == null ) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ).setMessage(
				getActivity().getString(messageId)
				
				).setPositiveButton(R.string.OK, null);

		builder.show();

	}
	
	/**
	 * Code 2 shows the must-be-logged-in message with a title such as "E-ticket error (2)". Any
	 * other code puts that same text in the message, with no title.
	 */
	private void showErrorMessage(int errorCode)
	{
		if (getActivity() == null) {
			return;
		}
		AlertDialog.Builder builder;
		switch (errorCode)
		{
		case 2:
			builder = new AlertDialog.Builder(getActivity()).setMessage(
					getActivity().getString(R.string._e_tickets_must_be_logged_in)).setTitle(mApp.getString(R.string.E_ticket_error) + " (" + errorCode + ")")
					.setPositiveButton(R.string.OK, null);

			builder.show();
			break;
		default:
			builder = new AlertDialog.Builder(getActivity()).setMessage(
					mApp.getString(R.string.E_ticket_error) + " (" + errorCode + ")").setPositiveButton(R.string.OK, null);

			builder.show();
			break;
		}
	}

	/**
	 * Toggles the overlay that covers the dialog while validation is pending.
	 */
	final void showLoading() {
		mLoadingContainer.setVisibility(View.VISIBLE);
	}

	final void hideLoading() {
		mLoadingContainer.setVisibility(View.GONE);
	}

}
