// Stand-in for the Conekta SDK (card billing service): keeps the public key, API version and device session the tokens are made with.
package io.conekta.conektasdk;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class Conekta {
    private static final String TAG = "Conekta";

    private static String sPublicKey;
    private static String sApiVersion;
    private static String sDeviceSessionId;

    public static void setPublicKey(String publicKey) {
        sPublicKey = publicKey;
    }

    public static void setApiVersion(String apiVersion) {
        sApiVersion = apiVersion;
    }

    /**
     * Starts a device session for the tokens made from now on.
     */
    public static void collectDevice(Activity activity) {
        sDeviceSessionId = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "Device session " + sDeviceSessionId + " for " + activity.getPackageName());
    }

    static String getPublicKey() {
        return sPublicKey;
    }

    static String getApiVersion() {
        return sApiVersion;
    }

    static String getDeviceSessionId() {
        return sDeviceSessionId;
    }
}
