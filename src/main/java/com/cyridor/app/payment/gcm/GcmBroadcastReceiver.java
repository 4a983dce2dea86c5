package com.cyridor.app.payment.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's push intents and hands them to GcmMessageHandler, keeping the device awake until
 * the handler calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Explicit component so the push intent is delivered to GcmMessageHandler in this package,
		// whatever target it came with.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
		// The wake lock taken here is held until GcmMessageHandler calls completeWakefulIntent.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
