/*
 * Sign-in screen for a card payment job. It pre-fills the email passed by the caller, checks that
 * email and password are non-empty, and hands both to the app's client session manager to log in.
 * The job id and email come from the hosting activity's "job_id" and "user_email" extras. Login
 * starts either from the sign-in button or from the enter key on the password field. While
 * started, the fragment listens to PaymentManager and re-reads the job's request on event 5.
 */
package com.cyridor.app.cardpay.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.taxisaintjean.app.R;

public class CardPaySignInFragment extends Fragment implements PaymentManager.PaymentManagerListener 
{
	private CyriDorAppBase mApp;
	
	private Button mSignIn;
	private EditText mEmail;
	EditText mPassword;
	
	private long jobId;
	/**
	 * Email passed by the caller. When the extra is absent it is null, and setting it leaves the
	 * email field empty.
	 */
	private String mUserEmail;
	
	private CardPayRequest request = null;
	private PaymentManager mPaymentManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mApp = (CyriDorAppBase)getActivity().getApplication();
		mPaymentManager = ((CyriDorAppBase)mApp).getPaymentManager();
		
		View view = inflater.inflate(R.layout.fragment_payment_login, null);
		
		TextView passwordTextView = (TextView)view.findViewById(R.id.passwordTextView);
		TextView emailTextView = (TextView)view.findViewById(R.id.emailTextView);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if ( getActivity()!=null )
		{
			Bundle extras = getActivity().getIntent().getExtras();
			
			if ( extras!=null )
			{
				jobId = extras.getLong("job_id");
				mUserEmail = extras.getString("user_email");
			}
				
	
			mEmail = (EditText)getActivity().findViewById(R.id.emailEditText);
			mPassword = (EditText)getActivity().findViewById(R.id.passwordEditText);
			
			mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() 
	        {
	        	@Override
	        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        	{
	        		// Reacts only to the key-down of an enter action (IME_NULL with ACTION_DOWN),
	        		// so the matching key-up does not trigger a second login.
	        		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) 
	        		{
	        			if ( canContinue() )
	        				doLogin();	        			
	        		}
	        		
	        		// Returning false leaves the event to the default editor handling.
	        		return false;
	        	}
			});
			
			mSignIn = (Button)getActivity().findViewById(R.id.signInButton);
			
			setFields();
			
			mSignIn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) 
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
					
					if ( canContinue() )
						doLogin();
				}
			});
		}
	}
	
	/**
	 * Builds one toast with a line for each empty field. For example, with both fields empty it
	 * shows the email message, a newline, then the password message. Returns true only when both
	 * fields are non-empty.
	 */
	public boolean canContinue ( )
   	{	
   		boolean isOkay = true;
   		StringBuilder errorMsg = new StringBuilder();
   		 
   		isOkay &= validateUsername();
   		 
   		if ( !isOkay )
   			errorMsg.append(getActivity().getString(R.string.must_enter_email));
   		
   		// The password is checked even when the email failed, so both messages can appear
   		// together.
   		boolean passwordOkay = validatePassword();
   		isOkay &= passwordOkay;
   		
   		if ( !passwordOkay )
   		{
   			if ( errorMsg.length()>0 )
   				errorMsg.append("\n");
   			errorMsg.append(getActivity().getString(R.string.must_enter_password));
   		}
   		
   		if ( errorMsg.length()>0 )
   			Toast.makeText(getActivity(), errorMsg.toString(), Toast.LENGTH_SHORT).show();
   		
   		return isOkay;
   	}
   	 
   	/**
   	 * Only a zero-length field fails; whitespace counts as entered.
   	 */
   	public boolean validateUsername () { return !mEmail.getText().toString().isEmpty(); }
   	public boolean validatePassword ( ) { return !mPassword.getText().toString().isEmpty(); }
	
	final void doLogin ()
	{
		String account = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		
		// The login result is not handled in this fragment.
		mApp.getClientSessionManager().login(account, password);
	}
	
	@Override
	public void onPaymentManagerEvent(int eventType, Object data) 
	{
		NotificationManager notificationManager = (NotificationManager)mApp.getSystemService( Context.NOTIFICATION_SERVICE );
		
		switch ( eventType )
		{
			// Event 5 refreshes the cached request. If the request is present, setFields
			// re-applies the passed email, replacing whatever is in the email field.
			case 5:
				
				request = mApp.getPaymentManager().getRequest(jobId);
				
				if ( request!=null )
					setFields();
				
				break;
	
		}
	}
	
	private void setFields()
	{
		// An exception while setting the email is printed, not thrown.
		try
		{
			mEmail.setText(mUserEmail);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		mApp.getPaymentManager().subscribe(this);
	}
	
	@Override
	public void onStop()
	{
		mApp.getPaymentManager().unsubscribe(this);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
