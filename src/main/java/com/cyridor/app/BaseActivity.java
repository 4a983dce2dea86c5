/*
 * Starts the app: it checks Google Play services, registers with the application's GCM manager,
 * and can pass an opening alert on to DialogActivity. newIntent() puts a title and a message into
 * the extras that onCreate reads back. DialogActivity is launched only when both extras are
 * present.
 */
package com.cyridor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.DialogActivity;
import com.cyridor.app.base.activity.CyriDorBase;

public class BaseActivity extends CyriDorBase {

    public static String INTENT_EXTRA_OPENING_ALERT_TITLE = "INTENT_EXTRA_OPENING_ALERT_TITLE";
    public static String INTENT_EXTRA_OPENING_ALERT_MESSAGE = "INTENT_EXTRA_OPENING_ALERT_MESSAGE";
    
    /**
     * Either string may be null; onCreate then shows no opening alert.
     */
    public static Intent newIntent(final Context context, String title, String message) {
        Intent intent = new Intent(context,BaseActivity.class);
        intent.putExtra(INTENT_EXTRA_OPENING_ALERT_TITLE, title);
        intent.putExtra(INTENT_EXTRA_OPENING_ALERT_MESSAGE, message);
        // CLEAR_TOP removes any activities stacked above an existing BaseActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	int isGPAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if(isGPAvailable != ConnectionResult.SUCCESS)
		{
			// Request code 1 identifies this error dialog's result. The dialog is shown before
			// super.onCreate, and startup continues whether or not Play services are usable.
			Dialog d = GooglePlayServicesUtil.getErrorDialog(isGPAvailable,this,1);
			d.show();
		}

		super.onCreate(savedInstanceState);
		
		((CyriDorAppBase) getApplication()).getGcmManager().register(this);
		
		String title = getIntent().getStringExtra(INTENT_EXTRA_OPENING_ALERT_TITLE);
		String message = getIntent().getStringExtra(INTENT_EXTRA_OPENING_ALERT_MESSAGE);
		// Both extras are needed. With either one missing or null, no DialogActivity is started.
		if(title != null && message != null)
		{
			Intent intent = DialogActivity.newIntent(this, title, message);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
