/*
 * Rebuilds BridgeErrorResult objects from a Parcel. The Creator is used raw, so createFromParcel
 * and newArray hand back Object and Object[] values that callers cast.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a instance of a response based on a given Parcel.
 */
final class ResponseParcelCreator implements
        Parcelable.Creator {

    /**
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public final Object createFromParcel(final Parcel in) {
        // The BridgeErrorResult(Parcel) constructor does all the reading, so its read order must
        // mirror the order that class writes in.
        return new BridgeErrorResult(in);
    }

    /**
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public final Object[] newArray(final int size) {
        // Every slot starts as null. A size of zero gives an empty array, and a negative size
        // throws NegativeArraySizeException.
        return new BridgeErrorResult[size];
    }

    private static BridgeErrorResult fromParcel(final Parcel in) {
        return new BridgeErrorResult(in);
    }

    private static BridgeErrorResult[] newResultArray(final int size) {
        return new BridgeErrorResult[size];
    }

}
