// Stand-in for Google Play services' GoogleCloudMessaging (GCM): registration ids built from the sender ids, and deliverMessage(), with which a test hands the app a push message the way GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Registers this app for messages from the given senders; the id names the senders and the
     * app's package.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
            senders.append(senders.length() == 0 ? "" : ",").append(senderId);
        }
        return "gcm:" + senders + ":" + mContext.getPackageName();
    }

    /**
     * The type of a received GCM intent: its message_type extra, or a plain message when it has
     * none; null for any other intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Delivers a push message to the app as GCM does: an ordered broadcast of
     * com.google.android.c2dm.intent.RECEIVE to the app's package, carrying the message's data
     * as extras, so the app's own GCM receiver gets it.
     */
    public static void deliverMessage(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendOrderedBroadcast(intent, null);
    }
}
