// Stand-in for Fabric (crash and analytics services): starts the kits once and logs which ones.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric sSingleton;

    private final Context mContext;
    private final Kit[] mKits;

    private Fabric(Context context, Kit[] kits) {
        mContext = context;
        mKits = kits;
    }

    /**
     * The first call starts the kits; later calls return the same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(context.getApplicationContext(), kits);
            for (Kit kit : kits) {
                Log.i(TAG, "Started " + kit.getClass().getSimpleName() + " for " + sSingleton.mContext.getPackageName());
            }
        }
        return sSingleton;
    }

    @Override
    public String toString() {
        return "Fabric{" + mKits.length + " kits}";
    }
}
