/*
 * Shows a dialog that cannot be cancelled while one vehicle replies to a hail offer; the offer,
 * company and vehicle ids come in through the fragment arguments. onCreateView reads those
 * arguments, wires the cancel and OK buttons and subscribes to the shared offer tracker, and
 * onDestroyView unsubscribes. Offer events call refreshPending, which reads the tracker's current
 * job offer state until a nonzero reply is recorded. showResult then swaps the pending layout for
 * the result layout. An accepted reply is passed to the optional DialogListener with the job id,
 * and the dialog closes at once if it was created with dismiss-on-success.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.BookerManager.OfferResponseHandler;
import com.cyridor.app.managers.OfferTracker.OfferListener;
import com.cyridor.devicetracker.datatypes.JobOfferState;
import com.cyridor.taxisaintjean.app.R;

public class HailWaitForDriverResponseDialog extends DialogFragment implements
		OfferResponseHandler, OfferListener
{

	/**
	 * Argument keys are written by newInstance and read back in onCreateView.
	 */
	public static final String KEY_OFFER_ID = "offerId";
	private static final String KEY_COMPANY_ID = "companyId";
	private static final String KEY_VEHICLE_ID = "vehicleId";
	private static final String KEY_DISMISS_ON_SUCCESS = "dissmissOnSuccess"; 
	private DialogListener dialogListener;
	
	/**
	 * Assigned in onCreateView before subscribing, so it is set by the time any button click or
	 * offer event uses it.
	 */
	CyriDorAppBase mApp;

	int			mOfferId;
	private int	mCompanyId;
	private int	mVehicleId;
	private Button mOkButton;
	private View mRootView;
	private boolean mDissmissOnSuccess = false;

	/**
	 * The system calls this only when creating the layout in a dialog.
	 */
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The dialog includes a title by default, which the custom layout does not need,
		// so it is removed here on the dialog created by the superclass.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Together with setCancelable(false) in onCreateView, neither an outside touch nor back
		// closes the dialog; only the OK button or a dismiss on success does.
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().getAttributes().windowAnimations = R.style.BookingFlowDialogAnimation;

		return dialog;
	}

	/**
	 * Dismiss-on-success defaults to false, so an accepted reply shows a success message and waits
	 * for OK.
	 */
	public static HailWaitForDriverResponseDialog newInstance(int offerId, int companyId, int vehicleId)
	{
		return newInstance(offerId, companyId, vehicleId, false);
	}
	
	public static HailWaitForDriverResponseDialog newInstance(int offerId, int companyId, int vehicleId, boolean dissmissOnSuccess)
	{
		HailWaitForDriverResponseDialog dlg = new HailWaitForDriverResponseDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_OFFER_ID, offerId);
		args.putInt(KEY_COMPANY_ID, companyId);
		args.putInt(KEY_VEHICLE_ID, vehicleId);
		args.putBoolean(KEY_DISMISS_ON_SUCCESS, dissmissOnSuccess);
		dlg.setArguments(args);
		return dlg;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.dialog_hail_wait_for_driver_response, null);
		mOfferId = getArguments().getInt(KEY_OFFER_ID);
		mCompanyId = getArguments().getInt(KEY_COMPANY_ID);
		mVehicleId = getArguments().getInt(KEY_VEHICLE_ID);
		mDissmissOnSuccess = getArguments().getBoolean(KEY_DISMISS_ON_SUCCESS, false);
		
		Button cancelButton = (Button) mRootView.findViewById(R.id.hail_wait_pending_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With offer id 0 the click does nothing; otherwise the cancel result comes back
				// through onOfferSuccess/onOfferFailed, which only log it.
				if (mOfferId != 0)
				{
					mApp.getBookerManager().cancelOffer(mOfferId, HailWaitForDriverResponseDialog.this);
				}
			}
		});

		mOkButton = (Button) mRootView.findViewById(R.id.hail_wait_ok_button);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		// The application must be a CyriDorAppBase, or this cast throws.
		mApp = (CyriDorAppBase) getActivity().getApplication();
		
		// Paired with the unsubscribe in onDestroyView so the tracker stops calling into a
		// destroyed view.
		mApp.getBookerManager().getPendingTracker().getOfferTracker().subscribe(this);

		setCancelable(false);
		return mRootView;
	}
	
	
	@Override
	public void onDestroyView()
	{
		mApp.getBookerManager().getPendingTracker().getOfferTracker().unsubscribe(this);
		
		super.onDestroyView();
	}
	
	// 0 means no reply from the vehicle yet
	private int mReply = 0;
	/**
	 * Captured together with the reply and handed to the listener on acceptance.
	 */
	private long mJobId = 0;

	@Override
	public void onOfferEvent(int event)
	{
		// Only event value 1 is acted on; any other value is ignored.
		switch(event)
		{
			case 1:
				refreshPending();
				break;
		}
	}
	
	
	private void refreshPending()
	{
		// Once mReply is nonzero, later events are ignored, so the result is shown only once.
		if (mReply == 0)
		{
			JobOfferState joffer = mApp.getBookerManager().getPendingTracker().getOfferTracker().getJobOfferState();
			// A matching offer with no reply yet from this company and vehicle leaves mReply at 0,
			// and the dialog keeps waiting for the next event.
			if (mOfferId == joffer.mOfferId)
			{
				JobOfferState.VehicleReply reply = joffer.getVehicleReply(mCompanyId, mVehicleId);
				if (reply != null)
				{
					mReply = reply.mReply;
					mJobId = joffer.mJobId;
				}
			}
			else
			{
				// the offer did not get through
				mReply = 3;
			}

			if (mReply != 0)
			{
				showResult();
			}
		}
	}

	private void showResult()
	{
		mRootView.findViewById(R.id.hail_wait_pending_layout).setVisibility(View.GONE);
		mRootView.findViewById(R.id.hail_wait_result_layout).setVisibility(View.VISIBLE);
		TextView mResultTextView = (TextView) mRootView.findViewById(R.id.hail_wait_result_text);
		// 1 means the driver accepted
		if (mReply == 1)
		{
			// The listener is notified before the dismiss-on-success choice, so it fires in both
			// branches.
			triggerRideAccepted(mJobId);
			
			if (mDissmissOnSuccess)
			{
				dismiss();
			}
			else
			{
				mResultTextView.setText(R.string.Success_x_);
				mOkButton.setBackgroundResource(R.drawable.button_square_green);
			}
		}
		else
		{
			mResultTextView.setText(R.string.Failed);
			// Every reply other than 1 shows "Failed"; a reason line is appended only when the
			// lookup returns a nonzero resource id.
			int reason = TextResUtils.getOfferReplyResId(mReply);
			if (reason != 0)
			{
				mResultTextView.setText(mResultTextView.getText() + "\n" + getResources().getString(reason));
			}
			mOkButton.setBackgroundResource(R.drawable.button_square_red);
		}
	}

	@Override
	public void onOfferSuccess(int offerId)
	{
		Log.d("HailWaitForDriverResp", "cancel clicked: onOfferSuccess response: offerId: " + offerId);
	}

	@Override
	public int onOfferFailed(int status)
	{
		Log.d("HailWaitForDriverResp", "cancel clicked: onOfferFailed response: error: " + status);
		// Returns the status unchanged; the dialog's own state changes only through offer events.
		return status;
	}
	
	public interface DialogListener {
		public void onRideAccepted(long jobId);
	}
	
	public void setDialogListener(DialogListener listener){
		dialogListener = listener;
	}
	
	/**
	 * With no listener set, acceptance is not reported anywhere.
	 */
	protected void triggerRideAccepted(long jobId){
		if(dialogListener != null){
			dialogListener.onRideAccepted(jobId);
		}
	}
}
