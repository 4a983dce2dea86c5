// Stand-in for BugSense (crash reporting service): logs the reported exceptions with android.util.Log.
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {
    private static final String TAG = "BugSense";

    private BugSenseHandler() {
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value, exception);
    }
}
