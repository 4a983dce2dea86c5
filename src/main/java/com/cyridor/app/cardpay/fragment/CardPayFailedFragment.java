/*
 * Shows why a card payment failed, using the job id from the host activity's intent extra
 * "job_id". The app's payment manager supplies the job's state, and its status code picks which
 * reason string is appended to the failure text. `refresh` first runs in `onActivityCreated`,
 * after the views are bound, and runs again on every `onResume`. The dismiss button finishes the
 * host activity.
 */
package com.cyridor.app.cardpay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.taxisaintjean.app.R;

public class CardPayFailedFragment extends Fragment {
	private TextView mFailedInfo;
	private CyriDorAppBase mApp;
	private Button mDismiss;
	/**
	 * Stays 0 when the intent has no extras, and `Bundle.getLong` also returns 0 when the key is
	 * missing, so the lookup then uses job 0.
	 */
	long jobId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here so that `mApp` is ready before `onActivityCreated` calls `refresh`.
		mApp = (CyriDorAppBase)getActivity().getApplication();
		return inflater.inflate(R.layout.fragment_payment_failed, null);

	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(getActivity()!=null){
			try{
				Bundle extras = getActivity().getIntent().getExtras();
				if(extras != null){
					jobId = extras.getLong("job_id");
				}
				// Looked up through the activity rather than the fragment's own view, so these ids
				// must resolve in the activity's hierarchy.
				mFailedInfo = (TextView)getActivity().findViewById(R.id.paymentFailedInfoTextView);

				mDismiss = (Button)getActivity().findViewById(R.id.dismissButton);
				mDismiss.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}

				});
				// Runs inside the try block, so an exception thrown while building the text is
				// swallowed here.
				refresh();
			}catch(Exception e){}
		}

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
	@Override
	public void onResume() {

		super.onResume();
		// Re-reading on resume shows a status that changed while the fragment was paused.
		refresh();
	}
	private void refresh() {
		// A null state from the payment manager leaves the text as it is; this call is outside the try
		// block when reached from onResume.
		CardPayState state = mApp.getPaymentManager().getState(jobId);
		if(state == null){
			return;
		}
		switch(state.status){
			// Status 21 gives three parts: the failed text, a newline, then the reason label and
			// the client-cancel string separated by a space.
			case 21:
				mFailedInfo.setText(getResources().getString(R.string.payment_failed) + "\n"+ 
														  getResources().getString(R.string.payment_failed_reason) + " " +
														  getResources().getString(R.string.payment_failed_client_cancel));
				break;
			case 22:
				mFailedInfo.setText(getResources().getString(R.string.payment_failed) + "\n"+ 
														  getResources().getString(R.string.payment_failed_reason) + " " +
														  getResources().getString(R.string.payment_failed_driver_cancel));
				break;
			case 102:
				mFailedInfo.setText(getResources().getString(R.string.payment_failed) + "\n"+ 
														  getResources().getString(R.string.payment_failed_reason) + " " +
														  getResources().getString(R.string.payment_failed_internal_error));
				break;
			// Any status other than 21, 22 or 102 shows only the failed text.
			default:
				// no reason available
				mFailedInfo.setText(getResources().getString(R.string.payment_failed));
		}
	}

}
