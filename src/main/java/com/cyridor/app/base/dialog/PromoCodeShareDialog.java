/*
 * Shows the referral campaign's code and message and emails that message as an invite to an
 * address the user types in. init relies on the widgets that fetchViews binds from the layout. The
 * Send listener checks the address and disables the button. It then hands the invite to the
 * voucher manager, whose callback posts back through mHandler to either close the dialog or
 * re-enable Send and report the failure code. The back button only cancels.
 */
package com.cyridor.app.base.dialog;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.data.payment.voucher.CampaignInfo;
import com.cyridor.services.VoucherService;
import com.cyridor.taxisaintjean.app.R;

import java.util.Locale;

/**
 * Dialog that shows the client's referral promo code and emails an invite with it to an address
 * the client types in, through the voucher manager.
 */
public class PromoCodeShareDialog extends CustomAlertDialog {

	TextView mPromoCodeTextView;
	TextView mDescriptionTextView;
	EditText mEmailEditText;
	private Button mBackButton;
	private Button mSendButton;

	/**
	 * Created with the dialog, so its posts run on the looper of the thread that built it. Both
	 * invite callbacks go through it before touching views or showing toasts.
	 */
	Handler mHandler = new Handler();

	public PromoCodeShareDialog(CyriDorAppBase app, FragmentActivity activity) {
		super(app, activity, R.layout.alert_dialog_promo_code_share);
	}

	@Override
	protected void onDismiss() {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected void fetchViews(View view) {
		mPromoCodeTextView = (TextView) view.findViewById(R.id.alert_dialog_promo_code_share_text_view_code);
		mDescriptionTextView = (TextView) view.findViewById(R.id.alert_dialog_promo_code_share_text_view_description);
		mEmailEditText = (EditText) view.findViewById(R.id.alert_dialog_promo_code_share_edit_text_email);
		mBackButton = (Button) view.findViewById(R.id.alert_dialog_promo_code_share_button_back);
		mSendButton = (Button) view.findViewById(R.id.alert_dialog_promo_code_share_button_send);
	}

	@Override
	protected void init() {
		// Read once when the dialog is set up and captured by the Send listener. When it is null,
		// the text views keep their layout content and the invite message is empty.
		final CampaignInfo campaignInfo = mApp.getClientSessionManager().getVoucherManager().getReferralCampaignInfo();
		if (campaignInfo != null) {
			mPromoCodeTextView.setText(campaignInfo.code);
			mDescriptionTextView.setText(campaignInfo.message);
		}

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});

		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email = mEmailEditText.getText().toString().trim();
				// An address without an @ sends nothing.
				if (!email.contains("@")) {
					Toast.makeText(getContext(), R.string.invalid_email_address, Toast.LENGTH_SHORT).show();
					return;
				}
				// The invite carries the campaign message followed by the code to enter.
				String message = campaignInfo != null
						? getContext().getString(R.string.promo_code_share_invite, campaignInfo.message, campaignInfo.code)
						: "";
				// Kept disabled while the request runs, so a second tap cannot send a duplicate
				// invite. Only the failure path turns it back on; success dismisses the dialog.
				mSendButton.setEnabled(false);
				// The default locale goes as its string form, such as "fr_CA", next to the address
				// and message.
				mApp.getClientSessionManager().getVoucherManager().sendInvite(email, message, Locale.getDefault().toString(),
						new VoucherService.VoucherSendInviteCallback() {
							@Override
							public void onSuccess() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getContext(), R.string.promo_code_share_sent, Toast.LENGTH_SHORT).show();
										dismiss();
									}
								});
							}

							@Override
							public void onFailure(final int failure) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mSendButton.setEnabled(true);
										// The numeric failure code is appended in parentheses, so
										// failure 3 shows the failed text followed by " (3)".
										Toast.makeText(getContext(), getContext().getString(R.string.promo_code_share_failed) + " (" + failure + ")", Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
			}
		});
	}
}
