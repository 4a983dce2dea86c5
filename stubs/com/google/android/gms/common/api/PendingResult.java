// Stand-in for Google Play services' PendingResult: a result that an API call delivers later.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {
    /**
     * Blocks until the result is there or the time is up; must not be called on the main thread.
     */
    public abstract R await(long time, TimeUnit units);
}
