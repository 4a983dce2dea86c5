/*
 * Shows a card payment request for one job and lets the user pick a tip, then accept or deny the
 * charge. The job id comes from the hosting activity's intent extras. The request and its
 * processor come from the shared PaymentManager; if the request is not cached yet, the fragment
 * asks the manager to load it and fills the screen when the manager later raises event 5. The tip
 * buttons set tipPercentage, which calculateExtra turns into an amount used by both the displayed
 * total and the accepted transaction. Manager events arrive only between onStart and onStop.
 */
package com.cyridor.app.cardpay.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.PaymentSecurityCodeActivity;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

public class CardPayRequestFragment extends Fragment implements PaymentManager.PaymentManagerListener
{
	private CyriDorAppBase mApp;
	
	private TextView mCompany;
	private TextView mSource;
	private TextView mSourceTime;
	private TextView mDestination;
	private TextView mReference;
	private TextView mAmount;
	private TextView mTotal;
	private TextView mBottomApproval;
	
	private Button mAccept;
	private Button mDeny;
	
	/**
	 * Job identifier read from the "job_id" intent extra. It stays 0 if the intent has no extras,
	 * and it is the key for every PaymentManager call here.
	 */
	long jobId;
	
	/**
	 * Cached request for jobId. It is null until the manager has it, and while null, setFields
	 * writes nothing and calculateExtra returns 0.
	 */
	private CardPayRequest request = null;
	
	PaymentManager mPaymentManager;
	AlertDialog mOpenDialog = null;
	
	Button mTip0;
	Button mTip5;
	Button mTip10;
	Button mTip15;
	Button mTip20;
	/**
	 * Percentage from the selected tip button: 0, 5, 10, 15 or 20.
	 */
	private int tipPercentage;
	
	/**
	 * Processor id for the job. On accept, requiresCSC uses it to decide whether a card security
	 * code must be collected first.
	 */
	int processor;
	
	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		// Set here, before onActivityCreated, which uses mPaymentManager straight away.
		mApp = (CyriDorAppBase)getActivity().getApplication();
		mPaymentManager = ((CyriDorAppBase)mApp).getPaymentManager();
		
		return inflater.inflate(R.layout.fragment_payment_request, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if ( getActivity()!=null )
		{
			Bundle extras = getActivity().getIntent().getExtras();
			
			if ( extras!=null )
				jobId = extras.getLong("job_id");
	
			mCompany = (TextView)getActivity().findViewById(R.id.companyTextView);
			mSource = (TextView)getActivity().findViewById(R.id.sourceTextView);
			mSourceTime = (TextView)getActivity().findViewById(R.id.sourceTimeTextView);
			mDestination = (TextView)getActivity().findViewById(R.id.destinationTextView);
			mReference = (TextView)getActivity().findViewById(R.id.referenceTextView);
			mAmount = (TextView)getActivity().findViewById(R.id.amountTextView);
			mTotal = (TextView)getActivity().findViewById(R.id.totalAmountTextView);
			mBottomApproval = (TextView)getActivity().findViewById(R.id.approveCargedCardTextView);
			
			mAccept = (Button)getActivity().findViewById(R.id.acceptButton);
			mDeny = (Button)getActivity().findViewById(R.id.denyButton);
			
			mTip0 = (Button)getActivity().findViewById(R.id.tip0Button);
			mTip5 = (Button)getActivity().findViewById(R.id.tip5Button);
			mTip10 = (Button)getActivity().findViewById(R.id.tip10Button);
			mTip15 = (Button)getActivity().findViewById(R.id.tip15Button);
			mTip20 = (Button)getActivity().findViewById(R.id.tip20Button);
			
			// Defaults to a 0% tip. This runs before the request is read, so the setFields call
			// inside changeTip only writes views if request was already set.
			changeTip(mTip0, 0);
			
			// Tries the manager's cache first. If the request is absent, loadRequest is asked to
			// fetch it, and the screen is filled later from onPaymentManagerEvent.
			request = mPaymentManager.getRequest(jobId);
			processor = mPaymentManager.getProcessor(jobId);
			
			if ( request!=null )
				setFields();
			else
				mPaymentManager.loadRequest(jobId);
			
			mTip0.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		changeTip(mTip0, 0);
	        	}
	        });
			
			mTip5.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		changeTip(mTip5, 5);
	        	}
	        });

			mTip10.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		changeTip(mTip10, 10);
	        	}
	        });
			
			mTip15.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		changeTip(mTip15, 15);
	        	}
	        });

			mTip20.setOnClickListener(new View.OnClickListener()
	        {
	        	@Override
				public void onClick(View v) 
	        	{
	        		changeTip(mTip20, 20);
	        	}
	        });
			
			mAccept.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) 
				{

					// Only one confirmation dialog can be open at a time; a tap while one is
					// showing is ignored.
					if ( mOpenDialog==null || !mOpenDialog.isShowing() )
					{
						mOpenDialog = new AlertDialog.Builder(getActivity())
					    .setTitle(R.string.payment_request_accept)
					    .setMessage(R.string.payment_request_accept_confirmation)
					    .setIcon(android.R.drawable.ic_dialog_info)
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int which) 
					        { 
					        	// When the processor needs a security code,
					        	// PaymentSecurityCodeActivity collects it. It is started from the
					        	// host activity with request code 1, so the result goes to the
					        	// activity's onActivityResult, not to this fragment's.
					        	if ( mPaymentManager.requiresCSC(processor) )
					        	{
						    		Intent intent = new Intent(getActivity(), PaymentSecurityCodeActivity.class);
								    intent.putExtra("job_id", jobId);
								    getActivity().startActivityForResult(intent, 1);
					        	}
					        	else
					        		acceptTransaction();
					        }
					     })
					    .setNegativeButton(android.R.string.no, null)
					    .show();
						
						mOpenDialog.show();
					}
				}
			});
			
			mDeny.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					if ( mOpenDialog==null || !mOpenDialog.isShowing() )
					{
						mOpenDialog = new AlertDialog.Builder(getActivity())
				    .setTitle(R.string.payment_request_deny)
				    .setMessage(R.string.payment_request_deny_confirmation)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				        public void onClick(DialogInterface dialog, int whichButton) 
				        { 
				        	denyTransaction();
				        }
				     })
				    .setNegativeButton(android.R.string.no, null)
				    .show();
				    
						mOpenDialog.show();
					}
				}
			});
		}
	}
	
	/**
	 * Accept path without security codes, used when requiresCSC is false.
	 */
	public void acceptTransaction ()
	{
		acceptTransaction(null, null);
	}
	
	/**
	 * Shows an indeterminate progress dialog and sends the accept with the current tip amount.
	 * Both callbacks only close that dialog, so the screen's fields are not changed here.
	 */
	public void acceptTransaction (String securityCode, String secondaryCode )
	{
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", 
				getResources().getString(R.string.Submitting_ppp), true);

		// The tip is computed at submit time from the selected percentage, so it matches the total
		// currently on screen.
		long extra = getExtraAmount();
		
		mPaymentManager.acceptTransaction(jobId, extra, securityCode, secondaryCode, new PaymentManager.PaymentCallback() {
			
			@Override
			public void onSuccess() {
				if ( dialog.isShowing() )
				{
					dialog.hide();
					dialog.cancel();
				}
			}
			
			@Override
			public void onFailure() {
				if ( dialog.isShowing() )
				{
					dialog.hide();
					dialog.cancel();
				}
			}
		});
		
	}
	private long getExtraAmount()
	{
		return calculateExtra();
	}
	
	@Override
	public void onPaymentManagerEvent(int eventType, Object data) 
	{
		NotificationManager notificationManager = (NotificationManager)mApp.getSystemService( Context.NOTIFICATION_SERVICE );
		
		switch ( eventType )
		{
			// Event 5 makes the fragment re-read the request and processor for this job and fill
			// the views if the request is now present. Other event types are ignored.
			case 5:
				
				request = mApp.getPaymentManager().getRequest(jobId);
				
				processor = mApp.getPaymentManager().getProcessor(jobId);
				
				if ( request!=null )
					setFields();
				
				break;
		}
	}
	
	/**
	 * Records the tip and marks only the given button as selected, with opaque text while the
	 * others are dimmed. It then redraws the amounts. Buttons are compared by reference, so a
	 * button outside the five deselects all of them.
	 */
	public void changeTip(Button button, int tip)
	{
		tipPercentage = tip;
		
		mTip0.setSelected(mTip0==button);
		mTip0.setTextColor(mTip0==button ? Color.parseColor("#ff000000") : Color.parseColor("#55000000"));
		
		mTip5.setSelected(mTip5==button);
		mTip5.setTextColor(mTip5==button ? Color.parseColor("#ff000000") : Color.parseColor("#55000000"));

		mTip10.setSelected(mTip10==button);
		mTip10.setTextColor(mTip10==button ? Color.parseColor("#ff000000") : Color.parseColor("#55000000"));

		mTip15.setSelected(mTip15==button);
		mTip15.setTextColor(mTip15==button ? Color.parseColor("#ff000000") : Color.parseColor("#55000000"));

		mTip20.setSelected(mTip20==button);
		mTip20.setTextColor(mTip20==button ? Color.parseColor("#ff000000") : Color.parseColor("#55000000"));
		
		setFields();
	}
	
	/**
	 * Returns the tip as a truncated share of base_amount, in the same units as base_amount. For
	 * example, base 1234 at 15% gives 185.1, which becomes 185. A request not yet loaded gives 0.
	 */
	public long calculateExtra()
	{
		if ( request==null )
			return 0;
		
		return (long) ((((double) request.charge_details.base_amount) * (((double) tipPercentage) / 100.0)));
	}
	
	private void setFields()
	{
		if ( request!=null )
		{
			// If any view update throws, for example on a null nested details object, the
			// exception is printed and the remaining views keep their old text.
			try
			{
				mCompany.setText(request.company_details.name);
				mSource.setText(request.trip_details.pick_up);
				mSourceTime.setText(TimeFormatter.jobWhenStringDate(request.trip_details.pick_up_time) + " " + TimeFormatter.jobWhenStringTime(request.trip_details.pick_up_time));
				mDestination.setText(request.trip_details.drop_off);
				mReference.setText(Long.toString(request.job_id));
				
				mAmount.setText(request.charge_details.currency + " " + PriceFormatter.formatAmount(request.charge_details.base_amount));
				mTotal.setText(request.charge_details.currency + " " + PriceFormatter.formatAmount(request.charge_details.total_amount));
				
				// With a tip, the total is base_amount plus the truncated tip. For example, base
				// 1234 at 15% shows 1234 + 185 = 1419, formatted with the currency. With a 0% tip,
				// the total repeats the base amount text.
				if ( tipPercentage!=0 )
				{
					
					long extra = calculateExtra();
					long newTotal = request.charge_details.base_amount + extra;
					mTotal.setText(request.charge_details.currency + " " + PriceFormatter.formatAmount(newTotal));
				}
				else
				{
					mTotal.setText(mAmount.getText().toString());
				}
				
				// The approval sentence copies the total text just written, so it matches the
				// chosen tip. The card brand is uppercased and the masked card number is shown in
				// parentheses.
				mBottomApproval.setText(getString(R.string.I_approve_that) + " " + mTotal.getText().toString() + " " + getString(R.string.will_be_charged_from) + " " + request.charge_details.brand_card.toUpperCase() + " " + getString(R.string.card) + " (" + request.charge_details.masked_card + ")");
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Paired with unsubscribe in onStop, so manager events reach this fragment only while it
		// is started.
		mApp.getPaymentManager().subscribe(this);
	}
	
	@Override
	public void onStop()
	{
		// Closes any open confirmation dialog so it does not stay up after the fragment stops.
		if ( mOpenDialog!=null )
		{
			mOpenDialog.cancel();
			mOpenDialog.dismiss();
		}
		
		mApp.getPaymentManager().unsubscribe(this);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Sends the denial for jobId. No progress dialog or result handling happens here.
	 */
	final void denyTransaction ()
	{
		mPaymentManager.denyTransaction(jobId);
	}
}
