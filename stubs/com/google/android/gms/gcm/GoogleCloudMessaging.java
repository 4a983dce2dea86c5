// Stand-in for Google Play services' GoogleCloudMessaging (GCM): registration ids built from the sender ids, send(), with which a server in this process pushes a message to a registration, and deliverMessage(), with which a test hands the app a push message the way GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;
    /** The registrations made in this process, each with the app that made it. */
    private static final Map<String, Context> sRegistrations = new HashMap<String, Context>();
    private static int sRegistered;
    /** Messages sent and not yet handed over, oldest first, each with its app: one broadcast at a time. */
    private static final Queue<Object[]> sOutbox = new ArrayDeque<Object[]>();

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        // a new app object (a new start of the app) gets its own instance
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Registers this app for messages from the given senders; the id names the senders, the
     * app's package and the registration, as each start of an installed app registers anew.
     */
    public String register(String... senderIds) throws IOException {
        // Runs on any thread without the network, unlike GCM, which rejects a call on the main
        // thread with an IOException.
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
        synchronized (GoogleCloudMessaging.class) {
            String id = "gcm:" + senders + ":" + mContext.getPackageName() + ":" + (++sRegistered);
            sRegistrations.put(id, mContext);
            return id;
        }
    }

    /**
     * GCM's sending side, for a server in this process: the message reaches the app that made the
     * registration while that app runs, as deliverMessage hands it over on the app's main thread,
     * after the messages sent before it; false when it does not run here (the message is dropped).
     */
    public static synchronized boolean send(String registrationId, Map<String, String> data) {
        Context app = sRegistrations.get(registrationId);
        if (app == null || sInstance == null || sInstance.mContext != app) {
            return false;
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        // what an app that no longer runs was still to get is dropped with it
        while (!sOutbox.isEmpty() && sOutbox.peek()[0] != app) {
            sOutbox.remove();
        }
        sOutbox.add(new Object[] { app, extras });
        if (sOutbox.size() == 1) {
            postNext();
        }
        return true;
    }

    /** Hands the oldest message over on the main thread, and the next one after the app's receiver has had it. */
    private static void postNext() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object[] next;
                synchronized (GoogleCloudMessaging.class) {
                    next = sOutbox.peek();
                }
                try {
                    deliverMessage((Context) next[0], (Bundle) next[1]);
                } finally {
                    synchronized (GoogleCloudMessaging.class) {
                        sOutbox.remove();
                        if (!sOutbox.isEmpty()) {
                            postNext();
                        }
                    }
                }
            }
        });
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
