/*
 * Handles incoming Cloud Messaging intents on the IntentService worker thread and dispatches on
 * the "action" extra. MESSAGE shows a dialog or a notification, JOB_UPDATE refreshes the job
 * tracker and posts a notification that opens the job, CARDPAY_REQUEST saves the request to the
 * "Notification" shared preferences and posts an ongoing full-screen notification opening
 * CardPayActivity, and CARDPAY_STATE_UPDATE is forwarded to the payment manager. Only regular
 * messages are dispatched; send-error and deleted types are dropped. mApp, set in onCreate,
 * supplies the app's managers. The payment request path commits its preferences before
 * createPaymentRequestIntent reads them back.
 */
package com.cyridor.app.payment.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyridor.app.BaseActivity;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.DialogActivity;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.devicetracker.protocol.json.JSONNotificationInterface;
import com.cyridor.devicetracker.protocol.json.JSONNotificationInterface.Action;
import com.cyridor.taxisaintjean.app.R;

@SuppressLint("NewApi")
public class GcmMessageHandler extends IntentService implements JSONNotificationInterface
{
	String action;

    public GcmMessageHandler()
    {
        super("GcmMessageHandler");
    }

    CyriDorAppBase mApp;

    @Override
    public void onCreate()
    {
    	// Set before super.onCreate so mApp is available to every handled intent.
    	mApp=(CyriDorAppBase) getApplication();
    	super.onCreate();
    }
	
    static final String TAG="GCMDEBUG";

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Action.initNameMap();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);        

        // Only MESSAGE_TYPE_MESSAGE reaches the switch; other types fall through without action.
        if(!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
        {
            if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
            	action = extras.getString("action");
            	// A null result from getAction would make the switch throw NullPointerException.
            	Action a=Action.getAction(action);
            	
            	switch(a)
            	{
				case MESSAGE:
                {
            		sendNotification(extras.getString("title",getString(R.string.brand_appname)),extras.getString("message",""));
            		break;
            	}
            	case JOB_UPDATE:
            	{
                    String job_id = extras.getString("job_id","0");
            		// A missing job_id parses as 0; a non-numeric value throws
            		// NumberFormatException.
            		long jid = Long.parseLong(job_id);
                    jobUpdateNotification(intent,jid);
                    break;
                }
            	case CARDPAY_REQUEST:
            	{
            		Builder builder = new Builder(GcmMessageHandler.this)
                        .setSmallIcon(R.drawable.payment_notification)
                        .setContentTitle("RideDesk")
                        .setLights(Color.GREEN, 5000, 5000);

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(soundUri);

                    // store payment data in shared preferences
                    final SharedPreferences notificationPrefs = mApp.getSharedPreferences("Notification",0);
                    // These keys are the only channel to createPaymentRequestIntent, which reads
                    // them back from the same preferences.
                    SharedPreferences.Editor edit = notificationPrefs.edit();
                    edit.putString("action", action);
                    edit.putString("job_id", extras.getString("job_id","0"));
                    edit.putString("user_id",extras.getString("user_id","0"));
                    edit.putString("user_email", extras.getString("user_email",""));
                    edit.putString("status",extras.getString("status",""));
                    edit.putString("ts", extras.getString("ts","0"));
                    // commit writes synchronously, so the stored request is complete before
                    // createPaymentRequestIntent runs.
                    edit.commit();

            		builder.setOngoing(true);
            		builder.setContentText(getResources().getString(R.string.incoming_payment_request));

            		createPaymentRequestIntent(builder);

                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // All payment requests use notification id 1, so a newer request replaces the
                    // previous one.
                    manager.cancel(1);
                    manager.notify(1, builder.build());
                    // Of the four cases, only this one and JOB_UPDATE call completeWakefulIntent.
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
            		break;
            	}
            	case CARDPAY_STATE_UPDATE:
            	{
            		// pass on this event
                    String job_id = extras.getString("job_id","0");
            		long jid = Long.parseLong(job_id);
                    String ts_raw = extras.getString("ts","0");
                    // A missing ts gives timestamp 0.
                    long timestamp = Long.parseLong(ts_raw);

                	mApp.getPaymentManager().onCardPayStateUpdate(jid,timestamp);
            		break;
            	}
            	default:
            	{            		
            		break;
            	}
            	}
    		}
    	}
    }

    @SuppressLint("InlinedApi")
	private void createPaymentRequestIntent(Builder builder)
    {
		// Missing keys fall back to "0" or "", so job_id, user_id and timestamp become 0 and email
		// empty.
		SharedPreferences sharedPref = mApp.getSharedPreferences("Notification",0);
        String selectedJobId = sharedPref.getString("job_id", "0");
        long job_id=Long.parseLong(selectedJobId);

        String userId=sharedPref.getString("user_id","0");
		long user_id=Long.parseLong(userId);

        String timestamp_raw=sharedPref.getString("ts","0");
        long timestamp=Long.parseLong(timestamp_raw);

        String email=sharedPref.getString("user_email","");
      	
      	// The payment manager is told about the request only while a client session is open; the
      	// notification is built either way.
      	if(mApp.getClientSessionManager().isSessionOpen())
		{
      		mApp.getPaymentManager().onCardRequestUpdate(job_id,timestamp);
      		mApp.getPaymentManager().onCardPayStateUpdate(job_id,timestamp);
		}

        Intent resultIntent = CardPayActivity.newIntent(GcmMessageHandler.this,job_id,user_id,true);
        resultIntent.putExtra("user_email",email);

        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0, so the
        // activity gets this request's job and user.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);
        // The same pending intent serves as full-screen intent with high priority, so it can open
        // the payment screen directly.
        builder.setFullScreenIntent(pendingIntent, true);

    }

    /**
     * Uses notification id 100, so each job update replaces the previous one without touching
     * payment or message notifications.
     */
    public void jobUpdateNotification(Intent intent,long jid)
	{
    	 	Builder builder = new Builder(GcmMessageHandler.this)
             .setSmallIcon(R.drawable.payment_notification)
             .setContentTitle("RideDesk")
             .setContentText(getResources().getString(R.string._ride_updated))
             .setLights(Color.GREEN, 5000, 5000)
             .setAutoCancel(true)
             ;

         Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         builder.setSound(soundUri);
      
         builder.setOngoing(true);
         
         createJobUpdateIntent(builder,jid);
         
         NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         manager.cancel(100);
         manager.notify(100, builder.build());
         
         Log.d("ridedesk","gcmmessagehandle jobUpdate should be sent with "+builder);
         
    	 GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

    // Show a dialog when the app is visible, otherwise post a notification
    private void sendNotification(String title,String msg)
	{
        // While the app is visible a dialog activity is started instead; FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a service.
        if( CyriDorAppBase.isAppVisible())
        {
            Intent i = DialogActivity.newIntent(this,title,msg);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }

        Intent notificationIntent = BaseActivity.newIntent(this, title, msg);
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity( this, 0, notificationIntent,PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Builder builder = new Builder(this)
                .setSmallIcon(R.drawable.toolbar_logo)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setTicker(msg)
                .setLights(Color.GREEN, 5000, 5000)
                .setSound(soundUri)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Message notifications share id 10, so a new message replaces the last unread one.
        notificationManager.notify(10, builder.build());
    }


    private void createJobUpdateIntent(Builder builder,long jid)
	{
		// The job list is refreshed before the notification is posted, independent of whether it
		// is tapped.
		mApp.getBookerManager().getMyJobsTracker().refresh();

        Intent resultIntent = new Intent(this, CyriDorBase.class);
        final Bundle b = new Bundle();
        // The activity receives the job id under "jobid" and "push" set to true.
        b.putLong("jobid", jid);
        b.putBoolean("push", true);

        resultIntent.putExtras(b);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);
	}
}
