// Stand-in for Crashlytics (crash reporting service): a kit for Fabric.with; crashes stay in the log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
